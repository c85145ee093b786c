package com.elvalio.itelmobiledialer.provider

/**
 * The user that a provider signed in, known by the phone number it verified.
 */
data class UserIDToken(val number: String?)
