/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package com.symerex.client.connect.tv;

public interface ResumeCallback
{
}
