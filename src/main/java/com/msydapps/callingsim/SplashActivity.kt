package com.msydapps.callingsim

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralsanix.fake.call.AudioActivity
import com.ralsanix.fake.call.MainActivity

/**
 * The launcher: starts MainActivity and finishes. It keeps the application context with which
 * the permission notices are shown while the system asks for a permission.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = applicationContext
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        private var appContext: Context? = null

        /** Shows why a permission is asked, its title above its message. */
        @JvmStatic
        fun StartPermissionActivity(title: String, message: String) {
            val context = appContext ?: return
            Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show()
        }

        /** The notice of each permission asked for. */
        @JvmStatic
        fun OpenArrayPermissionActivity(permissions: Array<String>) {
            for (permission in permissions) {
                when (permission) {
                    Manifest.permission.RECORD_AUDIO -> AudioActivity.OpenAUDIOPermissionActivity()
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> AudioActivity.OpenPermissionActivity()
                    Manifest.permission.POST_NOTIFICATIONS -> MainActivity.OpenPermissionActivity()
                    Manifest.permission.READ_CONTACTS ->
                        StartPermissionActivity("获取通讯录权限", "获取通讯录权限是为了选择虚拟来电的联系人")
                }
            }
        }
    }
}
