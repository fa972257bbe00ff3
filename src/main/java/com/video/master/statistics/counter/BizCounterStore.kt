/*
 * Keeps one in-memory counter per CounterBiz, loaded once from the "app_biz_counter" preferences
 * when the object is first used. record increments a counter and passes the pair to CounterWriter
 * on RxJava's single scheduler, which writes it back in the "time|total|today" layout the init
 * block parses.
 */
package com.video.master.statistics.counter

import app.prefs.PrefsStore
import com.video.master.utils.logging.DebugLog
import io.reactivex.functions.Consumer

object BizCounterStore {

    private val counters = mutableMapOf<CounterBiz, CounterBizBean>()

    init {
        val pm = PrefsStore.openNamed("app_biz_counter")
        // Only String entries are read; a stored key not configured in CounterBiz makes parse
        // throw during init.
        pm.all.forEach { (key, value) ->
            if (value is String) {
                val splits = value.split("|")
                val strs = Triple(splits[0], splits[1], splits[2])
                val biz = CounterBiz.parse(key)
                val time = strs.first.toLong()
                val total = strs.second.toInt()
                val today = strs.third.toInt()
                counters[biz] = CounterBizBean(time, total, today)
                DebugLog.verbose( "AppBizCounter", "读取本地：key[$key], time[${strs.first}], total[${strs.second}], today[${strs.third}]")
            }
        }
    }

    fun counterFor(biz: CounterBiz): CounterBizBean {
        // An unseen business starts at zero with the current time and stays in memory only until
        // its first record.
        return counters.getOrPut(biz) { CounterBizBean() }
    }

    fun record(biz: CounterBiz): CounterBizBean {
        val bean = counterFor(biz)
        bean.increment()
        persist(biz, bean)
        return bean
    }

    private fun persist(biz: CounterBiz, bean: CounterBizBean) {
        DebugLog.verbose( "AppBizCounter", "写入本地：key[$biz], time[${bean.timeStamp}], total[${bean.count}], today[${bean.getTodayCount()}]")
        // Schedulers.single() runs on one shared thread, so writes run one at a time in submission
        // order; the bean's fields are read when the write runs, not when it is queued.
        io.reactivex.Observable.just(biz to bean).subscribeOn(io.reactivex.schedulers.Schedulers.single()).subscribe(CounterWriter)
    }

    object CounterWriter : Consumer<Pair<CounterBiz, CounterBizBean>> {
        override fun accept(it: Pair<CounterBiz, CounterBizBean>) {
            val pm = PrefsStore.openNamed("app_biz_counter")
            // Stored under the enum's `key`, in the same "time|total|today" layout the init block
            // parses back.
            pm.putString(it.first.key, "${it.second.timeStamp}|${it.second.count}|${it.second.getTodayCount()}")
            pm.commitInBackground()
        }
    }
}
