package com.daltaren.ecoghost

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

// Точка входа: корень Hilt-графа.
@HiltAndroidApp
class EcoApp : Application()
