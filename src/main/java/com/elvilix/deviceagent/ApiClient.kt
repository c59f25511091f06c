package com.elvilix.deviceagent

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Defaults let a reply decode even when fields are missing; ok stays false and case null.
 */
@Serializable
data class CaseLookupResponse(
    val ok: Boolean = false,
    val case: CaseInfo? = null,
)

interface PortalApi {
    @GET("cases/{caseNumber}")
    suspend fun getCase(@Path("caseNumber") caseNumber: String): CaseLookupResponse

    @POST("cases/{caseNumber}/reports")
    suspend fun submitReport(@Path("caseNumber") caseNumber: String, @Body report: DeviceReportRequest): DeviceReportResponse
}

/** The case portal; its base URL is the system property portal.url, read on each use. */
object ApiClient {
    private val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }

    val api: PortalApi
        get() = Retrofit.Builder()
            .baseUrl(System.getProperty("portal.url") ?: "http://localhost:8080/api/")
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(PortalApi::class.java)
}
