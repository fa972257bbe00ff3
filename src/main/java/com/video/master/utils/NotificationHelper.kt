/*
 * Wraps one NotificationCompat builder for a single notification. The constructor fills in the
 * icon, title and text, and the intent setters and updateProgress change the same builder. show
 * posts it under the stored id. On Android O and above, show and the notification getter first
 * create a low-importance channel named by channelId, because notifications there need a channel.
 * Below O, show posts through NotificationManagerCompat. Calling show again with the same id
 * replaces the posted notification, which is how progress updates become visible.
 */
package com.video.master.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.video.master.application.WowApplication

class NotificationHelper(private val context: Context,
                         private var id: Int,
                         channelId: String?,
                         private val smallIconRes: Int,
                         private val title: String,
                         private val content: String) {

    /**
     * Uses id 1 and the default channel id "1".
     */
    constructor(context: Context, smallIconRes: Int, title: String, content: String) : this(context, 1, null, smallIconRes, title, content)

    private var channelId: String = channelId ?: "1"
    private var notificationManager: NotificationManager? = null
    private var builder: NotificationCompat.Builder? = null
    private var compatManager: NotificationManagerCompat? = null

    init {
        // An id of 0 is replaced by 2, so the posted id is never 0.
        if (id == 0) {
            this.id = 2
        }

        // setupBuilder reads channelId, which is already set because its property is declared
        // above this init block. Moving the block above it would leave channelId unset here.
        setupBuilder()
    }

    private fun setupBuilder() {
        builder = createBuilder(context, channelId)
        builder!!.setSmallIcon(smallIconRes)
        builder!!.setLargeIcon(BitmapFactory.decodeResource(WowApplication.getAppContext().resources, smallIconRes))
        //设置标题
        builder!!.setContentTitle(title)
        //消息内容
        builder!!.setContentText(content)
        builder!!.setDefaults(8)
        //震动效果
        builder!!.setVibrate(longArrayOf(0L))

    }

    private fun createBuilder(context: Context, channelId: String) = NotificationCompat.Builder(context, channelId)

    fun setContentIntent(intent: Intent?) {
        // Request code 1 keeps this PendingIntent apart from setClickIntent's code 0.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        with(builder!!) {
            setContentIntent(pendingIntent)
            setFullScreenIntent(pendingIntent, false)
        }
    }

    fun setClickIntent(intent: Intent?) {
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        with(builder!!) {
            setContentIntent(pendingIntent)
        }
    }

    private fun createChannel() {

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "channel_name",
                NotificationManager.IMPORTANCE_LOW)
            //震动效果
            channel.vibrationPattern = longArrayOf(0L)
            notificationManager!!.createNotificationChannel(channel)
        }
    }

    private fun initCompatManager() {
        compatManager = NotificationManagerCompat.from(context)
    }

    /**
     * Each read builds a fresh Notification from the builder's current state. On O and above it
     * also creates the channel again, and creating an existing channel is allowed.
     */
    val notification: Notification
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
            builder!!.build()
        } else {
            builder!!.build()
        }

    private fun showNotification(builder: NotificationCompat.Builder?) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createChannel()
        notificationManager!!.notify(id, builder!!.build())
    } else {
        initCompatManager()
        compatManager!!.notify(id, builder!!.build())
    }


    fun updateProgress(total: Int, complete: Int, title: String, content: String) {
        if (builder != null) {
            with(builder!!){
                // Empty content clears the text instead of showing an empty line. The full-screen
                // intent set by setContentIntent is also removed.
                if (!TextUtils.isEmpty(content)) setContentText(content) else setContentText(null)
                setContentTitle(title)
                setFullScreenIntent(null, false)
                // With total 100 and complete 40 the bar shows 40 percent. A total of 0 or less
                // leaves any earlier progress as it was.
                if (total > 0) setProgress(total, complete, false)
            }
        }
    }

    /**
     * Posts the builder's current state. Call this after updateProgress, because builder changes
     * alone are not shown.
     */
    fun show() = showNotification(builder)
}
