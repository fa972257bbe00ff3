package com.video.master.statistics.job

import android.app.job.JobParameters
import android.app.job.JobService
import androidx.annotation.RequiresApi
import com.video.master.utils.logInfo

/**
 * 利用JobService实现定时请求接口轮训
 */
@RequiresApi(21)
class AppDataJobService : JobService() {

    /**
     * Only job id 2000, the id DataJobManager schedules, triggers a load; other ids are ignored.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        if (params?.jobId == 2000){
            logInfo("DataJobManager", "收到定时加载数据信息，开始加载...")
            DataJobManager.loadData(this)
        }
        // Returning false marks the job as done once this returns, so jobFinished is not needed.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

}
