/*
 * Runs the cartridge update screen: onCreate puts a CartridgeUpdateFragment into R.id.container,
 * built from the device address and ToioType intent extras. When the fragment reports a result
 * through UpdateListener, the activity swaps in the success or error fragment. Back and Up both
 * record an UpdateResult in ToioApplication.toioRepository. From a result screen they then open
 * NotificationsActivity; otherwise they leave this screen. When the activity is recreated, the
 * saved flags make it show a result screen directly instead of starting a new update fragment.
 */
package io.toio.android.update.presentation.presenter.update.cartridge

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import app.core.BaseActivity
import app.update.presenter.UpdateListener
import error.CubeErrorFragment
import success.CubeSuccessFragment
import com.google.firebase.analytics.FirebaseAnalytics
import io.toio.android.update.R
import io.toio.android.update.ToioApplication
import io.toio.android.update.domain.model.ToioType
import io.toio.android.update.presentation.presenter.notifications.NotificationsActivity
import io.toio.android.update.presentation.presenter.update.targetlist.TargetListFragment
import update.check.UpdateResult

/**
 * CartridgeアップデートActivity
 */
class CartridgeUpdateActivity : BaseActivity(), UpdateListener {

    private lateinit var analytics: FirebaseAnalytics

    /**
     * Set to true only by onUpdateSucceeded and written to the saved state, so a recreated
     * activity can pick the success screen over the error screen.
     */
    private var success = false
    private var paused = false
    /**
     * Bundle keys for the two flags written in onSaveInstanceState and read back in onCreate.
     */
    private val DESTROY_KEY = "IS_DESTROY_ACTIVITY"
    private val SUCCESS_KEY = "IS_SUCCESS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container)

        // Firebaseアナリティクス初期化
        analytics = FirebaseAnalytics.getInstance(this)
        // Toolbarの設定
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        } ?: IllegalAccessException("Toolbar cannot be null")

        // 画面点灯の維持
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 画面点灯の維持
        setTitle(R.string.screen_title_update)

        /**
         * BDAアドレス   :bda  取得
         * ToioType      :toioType 取得(Console/Cartridge判定材料)
         */

        val bda =
            intent.getStringExtra(TargetListFragment.cartridgeDfuIntentExtra)
        // The extra must be a ToioType; if it is missing or of another type, the cast throws
        // before anything is shown.
        val fragmentToioType = intent.getSerializableExtra(TargetListFragment.toioTypeIntentExtra) as ToioType

        // A non-null bundle comes from onSaveInstanceState, which always stores DESTROY_KEY as
        // true. So every recreation ends on a result screen: the success fragment if success was
        // saved as true, otherwise the error fragment, even when the update had not yet finished.
        savedInstanceState?.let {
            val destroyed = it.getBoolean(DESTROY_KEY)
            val success = it.getBoolean(SUCCESS_KEY)

            if (destroyed) {
                if (success) {
                    onUpdateSucceeded(fragmentToioType)
                } else {
                    onUpdateFailed(fragmentToioType)
                }

                // Skips creating a fresh update fragment, so a recreated activity never restarts
                // the update.
                return
            }
        }

        // Only reached on a fresh start. The address extra must be present or the !! throws,
        // and it is passed in the bda argument.
        replaceFragment(
            // BDAとToioTypeをCartridgeUpdateFragmentへ渡す
            CartridgeUpdateFragment.newInstance(bda!!, fragmentToioType),
            R.id.container
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Always true, which is what routes every restored instance into the result branch of
        // onCreate.
        outState.putBoolean(DESTROY_KEY, true)
        outState.putBoolean(SUCCESS_KEY, success)
    }

    override fun onBackPressed() {
        // The container holds either the update fragment or one of the two result fragments that
        // onUpdateSucceeded and onUpdateFailed put there.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)

        // 結果画面からの戻りは通知画面へ遷移する
        if (fragment != null && (fragment is CubeSuccessFragment || fragment is CubeErrorFragment)) {
            // Leaving a result screen records NotUpdate. CLEAR_TOP brings an existing
            // NotificationsActivity to the front and removes the activities above it, this one
            // included.
            ToioApplication.toioRepository.updateResult = UpdateResult.NotUpdate
            val intent = Intent(this, NotificationsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            // Leaving while the update fragment is still shown records Updated, then falls back to
            // the default back behaviour.
            ToioApplication.toioRepository.updateResult = UpdateResult.Updated
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up mirrors onBackPressed, except that the non-result case calls finish() directly. It
        // returns true so the menu event is treated as handled.
        return if (item.getItemId() == android.R.id.home) {

            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            // onBackPressedと同じ処理
            if (fragment != null && (fragment is CubeSuccessFragment || fragment is CubeErrorFragment)) {

                        ToioApplication.toioRepository.updateResult = UpdateResult.NotUpdate
                        val intent = Intent(this, NotificationsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)

            } else {

                ToioApplication.toioRepository.updateResult = UpdateResult.Updated
                finish()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onUpdateFailed(toioType: ToioType) {
        replaceFragment(CubeErrorFragment.newInstance(toioType), R.id.container)
    }

    override fun onUpdateSucceeded(toioType: ToioType) {
        // The flag is set before the fragment is replaced, so a save that happens from here on
        // carries SUCCESS_KEY as true.
        success = true
        replaceFragment(CubeSuccessFragment.newInstance(toioType), R.id.container)
    }

    override fun onResume() {
        super.onResume()

        // Tracks foreground state only; nothing else in this class reads it.
        paused = false
    }

    override fun onPause() {
        super.onPause()

        paused = true
    }
}
