/*
 * The failed ApiResult; extending ApiResult<Nothing> lets one instance fit any T.
 */
package com.elnefen.magnumapi.network

import com.elnefen.magnumapi.network.exception.ApiException

data class Failure(
    val error: ApiException
) : ApiResult<Nothing>()
