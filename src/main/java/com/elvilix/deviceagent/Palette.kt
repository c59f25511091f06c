package com.elvilix.deviceagent

// The lower-case names that the screens use for Theme.kt's palette.
val termGreen = TermGreen
val termGreenDim = TermGreenDim
val termCyan = TermCyan
val termSurface = TermSurface
val termRed = TermRed
val termMono = TermMono
