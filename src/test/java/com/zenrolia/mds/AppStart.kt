package com.zenrolia.mds

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: `mvn -B test -Dtest=AppStart` launches the app under Robolectric as Android does from
 * the launcher, and prints what started. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(launch.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(cls, launch).setup().get() as MainActivity
    val delegate = activity.reactActivityDelegate
    println("Started ${app.javaClass.simpleName} and ${cls.simpleName}, component \"${delegate.mainComponentName}\"")
    println("Native modules: " + delegate.currentReactContext.nativeModules.map { it.name }.sorted())
  }
}
