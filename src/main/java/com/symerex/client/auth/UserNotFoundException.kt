package com.symerex.client.auth

/** The identity service no longer knows the signed-in user (IDAM4012 on a token renewal); sign in again. */
class UserNotFoundException : Exception("user not found")
