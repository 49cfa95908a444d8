/*
 * Carries the ID token, email and display name from a successful Google sign-in.
 */
package com.welrevio.enfermeira.data

data class GoogleUserInfo(
    val idToken: String,
    val email: String?,
    val displayName: String?,
)
