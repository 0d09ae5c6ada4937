/* Stand-in for the Kakao SDK's client-side error (a sign-in service, not rebuilt here). */
package com.kakao.sdk.common.model

enum class ClientErrorCause { Cancelled }

class ClientError(val reason: ClientErrorCause, message: String? = reason.name) : Exception(message)
