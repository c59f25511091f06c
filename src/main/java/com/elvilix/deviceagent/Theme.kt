/*
 * Builds a dark terminal-style look from a bright green and cyan palette on near-black surfaces,
 * plus monospace text. SwiftDeviceAgentTheme applies both the color scheme and the adjusted
 * typography to every composable placed inside it.
 */
package com.elvilix.deviceagent

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily

// Terminal green palette
val TermGreen = Color(0xFF39FF6A)
val TermGreenDim = Color(0xFF1F8F42)
val TermCyan = Color(0xFF4DE8FF)
val TermBg = Color(0xFF06090A)
val TermSurface = Color(0xFF0D1412)
val TermRed = Color(0xFFFF5C5C)

val TermMono: GenericFontFamily = FontFamily.Monospace

/**
 * Any color role not set here keeps the value darkColorScheme gives it by default.
 */
val DeviceAgentColorScheme: ColorScheme = darkColorScheme(
    primary = TermGreen,
    onPrimary = Color.Black,
    secondary = TermCyan,
    background = TermBg,
    onBackground = TermGreen,
    surface = TermSurface,
    onSurface = TermGreen,
    error = TermRed
)

@Composable
fun SwiftDeviceAgentTheme(content: @Composable () -> Unit) {
    // Typography is read from the enclosing MaterialTheme, or the Material default if there is
    // none. Only the five copied styles switch to monospace; every other style keeps its original
    // font.
    val base: Typography = MaterialTheme.typography
    MaterialTheme(
        colorScheme = DeviceAgentColorScheme,
        typography = base.copy(
            headlineSmall = base.headlineSmall.copy(fontFamily = TermMono),
            titleLarge = base.titleLarge.copy(fontFamily = TermMono),
            bodyLarge = base.bodyLarge.copy(fontFamily = TermMono),
            bodyMedium = base.bodyMedium.copy(fontFamily = TermMono),
            labelLarge = base.labelLarge.copy(fontFamily = TermMono)
        ),
        content = content
    )
}
