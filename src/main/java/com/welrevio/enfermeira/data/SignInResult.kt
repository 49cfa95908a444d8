/*
 * Result of a sign-in: either the signed-in user or an error message.
 */
package com.welrevio.enfermeira.data

sealed class SignInResult {
    data class Success(val user: GoogleUserInfo) : SignInResult()
    data class Error(val message: String) : SignInResult()
}
