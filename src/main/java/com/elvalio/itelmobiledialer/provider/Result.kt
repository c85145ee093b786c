package com.elvalio.itelmobiledialer.provider

/**
 * Success is covariant, so a callback may take it as Success<Any> or as Success<out Any>.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}
