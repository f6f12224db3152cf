/*
 * Holds a failed login's message, server error text, code and HTTP status, built from an
 * AuthenticationException by create, and can be turned back into a MobiErrorException.
 */
package com.symerex.client.connect.core.login

import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.ErrorWrapperConverter
import com.symerex.client.rest.MobiErrorException
import com.symerex.platform.identity.dto.ErrorWrapper

/**
 * The Login Error that is derived from a login exception
 */
data class LoginError(val message: String
  , val errorMessage: String
  , val code: String
  , val httpCode: Int
  , var shouldShowDiagnosticCode: Boolean = false
  , var exception: Exception? = null
) {



  /**
   * Used when there is no server error data: empty text and code, and httpCode -1.
   */
  constructor(message: String, exception: Exception) :
          this(message, "", "",-1, false, exception)

  /**
   * Mutates this instance and returns it for chaining; because it is a data class property, this
   * also changes equals and hashCode.
   */
  fun showDiagnosticCode(): LoginError {
    this.shouldShowDiagnosticCode = true
    return this
  }


companion object {
  /**
   * Create a LoginError from an Authentication Exception
   */
  @JvmStatic
  fun create(message: String, exception: AuthenticationException): LoginError {

    // A null errorMessage or errorCode becomes an empty string.
    return LoginError(message, exception.errorMessage ?: "", exception.errorCode ?: "", exception.httpCode, false, exception)
  }

  @JvmStatic
  fun LoginError.toMobiErrorException(): MobiErrorException {
    val errorWrapper = ErrorWrapper()
    errorWrapper.setErrorCode(code)
    errorWrapper.errorMessage = errorMessage
    val wrapper = ErrorWrapperConverter.convert(errorWrapper)
    return MobiErrorException(wrapper, null).httpErrorCode(httpCode)
  }
}
}
