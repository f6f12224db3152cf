/*
 * Time-bar contract: EpgViewContract plus update and showing a focused program.
 */
package com.symerex.client.connect.core.epg;

public interface EpgTimeBar extends EpgViewContract
{
    void update();
    void showProgram(EpgSeriesEntry focus);
}
