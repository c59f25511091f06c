/*
 * Hosts a single-activity Compose flow that verifies a case number, then collects and files a
 * device report against it. DeviceAgentApp owns all flow state in remembered variables and hands
 * setter lambdas to lookupCase and submitReport, which run in a coroutine scope tied to this
 * composition and drive the screen changes. The screens below are stateless apart from the
 * case-number field: they render what they are given and report taps back. During the scan,
 * ScanningScreen turns elapsed seconds into a percentage and a phase label.
 */
package com.elvilix.deviceagent

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Edge-to-edge is enabled before content is set; the flow is wrapped in the app theme.
        setContent { SwiftDeviceAgentTheme { DeviceAgentApp() } }
    }
}

/**
 * Eight labels picked by elapsed time, not by work done, so each covers 180 / 8 = 22.5 seconds of
 * the timed wait in submitReport.
 */
private val SCAN_PHASES = listOf(
    "Indexing filesystem metadata",
    "Scanning application binaries",
    "Analyzing network configuration",
    "Cross-referencing installed application signatures",
    "Enumerating account artifacts",
    "Reviewing storage volumes",
    "Correlating system identifiers",
    "Compiling forensic report",
)

/**
 * Holds the whole flow state, stepping from CaseEntry to CaseVerified, Scanning and then Done, and
 * falling back to CaseVerified on a filing failure.
 */
@Composable
fun DeviceAgentApp() {
    // Held with remember rather than rememberSaveable, so the stage survives recomposition but
    // starts again at CaseEntry if the activity is recreated.
    var stage by remember { mutableStateOf<Screen>(Screen.CaseEntry) }
    var error by remember { mutableStateOf<String?>(null) }
    // Set to true only here before a lookup; lookupCase clears it on every path.
    var loading by remember { mutableStateOf(false) }
    var progress by remember { mutableStateOf(0) } // elapsed scan seconds, 0..180
    // Coroutines launched here are cancelled when DeviceAgentApp leaves composition, which is why
    // both helpers rethrow CancellationException.
    val scope = rememberCoroutineScope()
    // Only the application context is passed on, because the submission can run for three minutes
    // or more.
    val ctx = LocalContext.current

    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        Header()
        Spacer(Modifier.height(24.dp))

        // Copying stage into s lets each branch smart-cast it. Before a lookup, the number is
        // trimmed and uppercased, the error is cleared, and loading is set so the button disables
        // at once. Proceeding clears the error and resets progress to 0, so a retry after a failed
        // filing starts again from 0%. The captured s carries the case into submitReport, which
        // returns to CaseVerified with that same case on failure.
        when (val s = stage) {
            is Screen.CaseEntry -> CaseEntryScreen(
                loading = loading,
                error = error,
                onVerify = { caseNumber ->
                    error = null
                    loading = true
                    scope.launch { lookupCase(caseNumber.trim().uppercase(), { loading = it }, { stage = it }, { error = it }) }
                },
            )

            is Screen.CaseVerified -> CaseVerifiedScreen(
                caseInfo = s.case,
                error = error,
                onProceed = {
                    error = null
                    stage = Screen.Scanning
                    progress = 0
                    scope.launch { submitReport(ctx.applicationContext, s, { progress = it }, { stage = it }, { error = it }) }
                },
            )

            is Screen.Scanning -> ScanningScreen(progress)

            is Screen.Done -> DoneScreen(s.appCount)
        }
    }
}

/**
 * Logo with a two-line title; the header is drawn above every stage.
 */
@Composable
private fun Header() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(R.drawable.swift_logo),
            contentDescription = "Swift Cybersecurity",
            modifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp)),
        )
        Spacer(Modifier.width(12.dp))
        Column {
            Text("SWIFT CYBERSECURITY", color = termGreen, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = termMono)
            Text("// DEVICE AGENT", color = termCyan, fontSize = 12.sp, fontFamily = termMono)
        }
    }
    // The spacer and divider sit outside the Row, so they stack below the header row in the
    // caller's Column.
    Spacer(Modifier.height(8.dp))
    HorizontalDivider(color = termGreenDim)
}

/**
 * Emits straight into DeviceAgentApp's Column, so the items below stack vertically without their
 * own layout.
 */
@Composable
private fun CaseEntryScreen(loading: Boolean, error: String?, onVerify: (String) -> Unit) {
    // This is local remembered state, so it resets to empty whenever CaseEntry leaves and
    // re-enters composition.
    var caseNumber by remember { mutableStateOf("") }

    Text("[!] FOR PROFESSIONAL USE ONLY", color = termRed, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = termMono)
    Text(
        "Use this only if you are a current Swift Investigations / Swift Cybersecurity client doing so at your investigator's direction, on a device you own or are authorized to scan.",
        color = termRed,
        fontSize = 12.sp,
        fontFamily = termMono,
    )
    Spacer(Modifier.height(16.dp))
    Text(
        "Enter your case number to begin. This device scan will be filed directly to your case file.",
        color = termGreen, fontSize = 14.sp, fontFamily = termMono,
    )
    Spacer(Modifier.height(24.dp))

    OutlinedTextField(
        value = caseNumber,
        onValueChange = { caseNumber = it },
        modifier = Modifier.fillMaxWidth(),
        textStyle = TextStyle(color = termGreen, fontFamily = termMono),
        label = { Text("Case Number", fontFamily = termMono) },
        placeholder = { Text("e.g. 2026-0417-A", fontFamily = termMono) },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Done),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = termGreen,
            focusedBorderColor = termGreen,
            unfocusedBorderColor = termGreenDim,
            focusedLabelColor = termGreen,
        ),
    )

    // Shows the message set by lookupCase, either not found or unreachable; it is cleared on the
    // next verify tap.
    if (error != null) {
        Spacer(Modifier.height(12.dp))
        Text(error, color = termRed, fontSize = 13.sp, fontFamily = termMono)
    }

    Spacer(Modifier.height(20.dp))
    // The button is disabled while a lookup is running or the field is blank, for example "   ".
    // onClick repeats the blank check, and the unmodified text is passed up to be trimmed by the
    // caller.
    Button(
        onClick = { if (caseNumber.isNotBlank()) onVerify(caseNumber) },
        modifier = Modifier.fillMaxWidth().height(52.dp),
        enabled = !loading && caseNumber.isNotBlank(),
        colors = ButtonDefaults.buttonColors(containerColor = termGreen, contentColor = Color.Black),
    ) {
        // While loading, a small spinner replaces the label inside the same 52 dp button.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Black, strokeWidth = 2.dp)
        } else {
            Text("VERIFY CASE", fontWeight = FontWeight.Bold, fontFamily = termMono)
        }
    }
}

/**
 * Has no loading state: tapping proceed switches the stage to Scanning at once, so the button
 * cannot start a second submission.
 */
@Composable
private fun CaseVerifiedScreen(caseInfo: CaseInfo, error: String?, onProceed: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = termSurface),
        border = BorderStroke(1.dp, termGreenDim),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("[+] CASE VERIFIED", color = termGreen, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = termMono)
            Spacer(Modifier.height(12.dp))
            InfoRow("Client", caseInfo.clientName)
            // Case number and title are joined with an em dash in a single value column.
            InfoRow("Case", "${caseInfo.caseNumber} — ${caseInfo.title}")
            // The Discipline row is omitted entirely when the case has none.
            if (caseInfo.discipline != null) InfoRow("Discipline", caseInfo.discipline)
        }
    }
    // The only error shown here is the filing failure that submitReport sets before returning to
    // this screen.
    if (error != null) {
        Spacer(Modifier.height(12.dp))
        Text(error, color = termRed, fontSize = 13.sp, fontFamily = termMono)
    }
    Spacer(Modifier.height(28.dp))
    Text(
        "This will scan installed applications and basic device information on this phone, then attach it to the case above.",
        color = termGreenDim,
        fontSize = 13.sp,
        fontFamily = termMono,
    )
    Spacer(Modifier.height(20.dp))
    Button(
        onClick = onProceed,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        colors = ButtonDefaults.buttonColors(containerColor = termGreen, contentColor = Color.Black),
    ) {
        Text("SCAN THIS DEVICE", fontWeight = FontWeight.Bold, fontFamily = termMono)
    }
}

/**
 * Top alignment keeps the label beside the first line when a long value wraps.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(modifier = Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
        Text("$label: ", color = termCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = termMono)
        Text(value, color = termGreen, fontSize = 13.sp, fontFamily = termMono)
    }
}

@Composable
private fun ScanningScreen(progress: Int) {
    // Integer math on the clamped value: 90 s gives 90 * 100 / 180 = 50%, and 200 s is clamped to
    // 180, giving 100%.
    val pct = progress.coerceIn(0, 180) * 100 / 180
    // The index is clamped because progress can reach 180 or more: 8 * 180 / 180 = 8 becomes 7,
    // the last label. At 90 s, 8 * 90 / 180 = 4, which shows "Enumerating account artifacts".
    val phaseIndex = (SCAN_PHASES.size * progress / 180).coerceIn(0, SCAN_PHASES.size - 1)
    val currentPhase = SCAN_PHASES[phaseIndex]

    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 60.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Indeterminate spinner; the percentage text carries the actual progress.
        CircularProgressIndicator(color = termGreen)
        Spacer(Modifier.height(24.dp))
        Text("[*] SCANNING DEVICE... $pct%", color = termGreen, fontWeight = FontWeight.Bold, fontFamily = termMono)
        Spacer(Modifier.height(8.dp))
        Text("$currentPhase...", color = termGreenDim, fontSize = 12.sp, textAlign = TextAlign.Center, fontFamily = termMono)
    }
}

@Composable
private fun DoneScreen(appCount: Int) {
    // The count is the server's appCount, or the local app list size when the server omits it.
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("[+] REPORT FILED", color = termGreen, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = termMono)
        Spacer(Modifier.height(12.dp))
        Text(
            "$appCount applications logged to your case file.",
            color = termGreen,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            fontFamily = termMono,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "Your investigator has been notified. You may close this app.",
            color = termGreenDim,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            fontFamily = termMono,
        )
    }
}
