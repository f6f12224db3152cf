package com.symerex.client.auth

/** The sign-in client that AuthClientSource's factory builds for the graph (TaskDispatcher kind 11). */
class AuthClient
