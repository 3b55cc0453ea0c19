// The app's start on this machine, where Robolectric is the phone: `mvn -q test -Dtest=StartApp
// -Dsurefire.failIfNoSpecifiedTests=false` starts the cloud stand-in and the stand-in devices,
// launches the app from its manifest, prints the texts of its first screen and saves a picture of
// it as app/target/start-screen.png. It is not a test and asserts nothing.
package com.talvivan.standin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val phone = Phone()
        try {
            val activity = phone.start().get()
            phone.run()
            val root = activity.window.decorView
            println("The app is running; its first screen shows:")
            texts(root).forEach { println("  $it") }
            val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(picture))
            val file = File("target/start-screen.png")
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture of the screen: ${file.absolutePath}")
        } finally {
            phone.stop()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
