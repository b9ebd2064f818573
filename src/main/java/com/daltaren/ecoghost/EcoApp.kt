package com.daltaren.ecoghost

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

// Точка входа: корень Hilt-графа.
@HiltAndroidApp(Application::class)
class EcoApp : Hilt_EcoApp()
