/*
 * Sets up account login once at startup. init stores the application and parameters, switches
 * local logging by isDebug, starts the account SDK and enables each listed login type, then passes
 * the log and test flags to the SDK. The stored fields are lateinit, so init must run before
 * anything reads them.
 */
package app.account

import android.app.Application
import app.account.log.AccountLogger
import com.cs.account.AccountSdk
import com.library.account.bean.AccountParams

object AccountInitializer {
    private lateinit var appContext: Application
    private lateinit var accountParams: AccountParams

    @JvmStatic
    fun init(application: Application, params: AccountParams, isTest: Boolean, isDebug: Boolean) {
        AccountLogger.log("初始化")
        // Both fields must be set before initPlatforms runs, because it reads them and reading an
        // unset lateinit field throws.
        AccountInitializer.appContext = application
        AccountInitializer.accountParams = params
        AccountLogger.setEnabled(isDebug)
        initPlatforms()
        setEnvironment(isDebug,isTest)
    }


    private fun setEnvironment(isDebug: Boolean, isTest: Boolean) {
        AccountLogger.log("设置环境，enableLog:$isDebug, isTest:$isTest")
        AccountSdk.setLogEnabled(isDebug)
        AccountSdk.setDebugMode(isTest)
    }


    /**
     * 初始化支持的第三方平台
     */
    private fun initPlatforms() {
        AccountSdk.init(appContext)

        val supportAccountType = accountParams.supportAccountType
        // Type strings other than "twitter" and "instagram" match no branch and are skipped. An
        // empty list leaves only AccountSdk.init done.
        supportAccountType.forEach { type ->
            when(type){
                "twitter" -> {
                    AccountSdk.loginWithTwitter(accountParams.twitterKey, accountParams.twitterSecret)
                    AccountLogger.log("初始化支持twitter账号，twitterKey:${accountParams.twitterKey}")
                }

                "instagram" -> {
                    AccountSdk.loginWithInstagram(accountParams.clientId, accountParams.clientSecret, accountParams.redirectUrl)
                    AccountLogger.log("初始化支持instagram账号，instagramClientId:${accountParams.clientId}, instagramRedirectUri:${accountParams.redirectUrl}")
                }
            }
        }


    }

    /**
     * Changes no state here. It only logs and returns the same object so that calls can be
     * chained.
     */
    fun enableGuestMode() : AccountInitializer{
        AccountLogger.log("设置游客模式")
        return this
    }
}
