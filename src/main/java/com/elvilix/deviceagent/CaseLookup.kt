/*
 * Looks up a case by its trimmed number through the API client and reports the result only through
 * the three callbacks. Loading is cleared on every path, a found case moves the flow to
 * CaseVerified, and anything else sets an error message.
 */
package com.elvilix.deviceagent

import kotlinx.coroutines.CancellationException

// ─── Helpers ──────────────────────────────────────────────────────────────────

suspend fun lookupCase(
    caseNumber: String,
    setLoading: (Boolean) -> Unit,
    setScreen: (Screen) -> Unit,
    setErrorMessage: (String) -> Unit
) {
    try {
        val response = ApiClient.api.getCase(caseNumber.trim())
        setLoading(false)
        // An ok response without a case is still treated as not found.
        if (response.ok && response.case != null) {
            setScreen(Screen.CaseVerified(response.case))
        } else {
            setErrorMessage("Case number not found. Please double-check and try again.")
        }
    } catch (e: Exception) {
        setLoading(false)
        // Loading is already cleared, so rethrowing cancellation leaves no spinner and shows no
        // error.
        if (e is CancellationException) throw e
        setErrorMessage("Could not reach the Brightfield Research portal. Check your connection.")
    }
}
