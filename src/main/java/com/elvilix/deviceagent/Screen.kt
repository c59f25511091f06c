/*
 * Four screen states; being sealed, a when over Screen needs no else branch.
 */
package com.elvilix.deviceagent

sealed class Screen {
    object CaseEntry : Screen()
    data class CaseVerified(val case: CaseInfo) : Screen()
    object Scanning : Screen()
    data class Done(val appCount: Int) : Screen()
}
