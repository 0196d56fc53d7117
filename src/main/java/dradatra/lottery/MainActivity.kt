/*
 * Hosts the app's main screen: a toolbar and navigation drawer over a tab bar, a ViewPager2 of
 * pages chosen by tab id, and a progress bar for the all-update work. onCreate migrates the
 * database when the stored version code differs. It then calls init, which builds the views,
 * restores the last tab, routes the launching intent and starts ads, scheduled work and the update
 * check. Drawer items and toolbar actions open dialogs, the QR scanner, backup or restore. Each
 * permission-gated action first calls PermissionUtils.checkAndRequest and goes ahead only on 0.
 * getPermissionLauncher maps each request message to the launcher whose grant callback resumes
 * that action.
 */
package dradatra.lottery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.Q
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import kotlin.concurrent.thread
import dradatra.library.DevInfo
import dradatra.library.ad.GdprManager
import dradatra.library.tools.AppUpdateChecker
import dradatra.library.tools.BackPressPreventer
import dradatra.library.tools.DatabaseUtils
import dradatra.library.tools.PermissionLauncher
import dradatra.library.tools.PermissionUtils
import dradatra.library.tools.close
import dradatra.library.tools.getStatusBarHeight
import dradatra.library.tools.setSystemBarInsets
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.tools.QrCodeActivity
import dradatra.lottery.list.viewmodel.EventViewModel.NavigateLottoPager
import dradatra.lottery.list.viewmodel.EventViewModel.NavigateSpeettoPager
import dradatra.lottery.list.viewpager.ViewPagerAdapter
import dradatra.lottery.settings.DarkModeDialogFragment
import dradatra.lottery.settings.LotteryAlarmDialogFragment
import dradatra.lottery.settings.TabReorderActivity
import dradatra.lottery.tools.LottoDrawDayRegister
import dradatra.lottery.tools.ad.InterstitialAdLoader
import dradatra.lottery.tools.ad.NativeAd
import dradatra.lottery.tools.analytics.FirebaseAnalyticsSender
import dradatra.lottery.tools.migrate.InitDatabaseUpdater
import dradatra.lottery.update.AllUpdateWorker
import dradatra.lottery.update.PeriodicUpdateWorker
import dradatra.lottery.util.RecordUtils
import dradatra.lottery.util.TabUtils
import dradatra.lottery.util.backup.BackupUtils
import dradatra.lottery.util.backup.RestoreUtils
import dradatra.lottery.util.getColorControlNormal

/**
 * Implements PermissionLauncher so that getPermissionLauncher can hand out the four permission
 * launchers below. All ActivityResult launchers are property initializers because AndroidX
 * requires them to be registered before the activity reaches STARTED.
 */
class MainActivity : BaseActivity(R.layout.activity_main), PermissionLauncher {

  /**
   * These three are assigned only in init, which runs in a coroutine after any database migration,
   * so code that reads them has to run after init.
   */
  private lateinit var drawerLayout: DrawerLayout
  private lateinit var viewPager: ViewPager2
  private lateinit var viewPagerAdapter: ViewPagerAdapter

  /**
   * Set only when the alarm drawer item asks for the notification permission, so that a grant
   * opens the alarm dialog for that request and not for the one init makes. The grant callback
   * clears it after every result.
   */
  private var showAlarmDialogAfterRequest = false
  /**
   * True while a scanner started from the launching intent is open. The app update check then runs
   * from the scanner's result callback instead of from init.
   */
  private var delayedAppUpdateCheck = false

  /**
   * Supplies the toolbar menu and tints every icon with the theme's colorControlNormal, the same
   * colour initBasicViews gives the drawer toggle.
   */
  private val menuProvider = object : MenuProvider {

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
      menuInflater.inflate(R.menu.activity_main, menu)
      val drawableTint = this@MainActivity.getColorControlNormal()
      for (i in 0 until menu.size())
        menu.getItem(i).icon?.setTint(drawableTint)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
      return when (menuItem.itemId) {
        R.id.menu_camera -> {
          // When the camera permission is missing, checkAndRequest returns non-zero and
          // requestQrCodePermission starts the scan after a grant.
          if (checkQrCodePermission())
            startQrCodeForResult.launch(Intent(this@MainActivity, QrCodeActivity::class.java))
          true
        }

        R.id.menu_update -> {
          // initUpdateIndicator watches the unique work named AllUpdateWorker.TAG to show the
          // progress bar.
          AllUpdateWorker.beginUnique(this@MainActivity)
          true
        }

        else -> false
      }
    }
  }

  /**
   * Handles every drawer item and always returns true, so the selection counts as handled; an id
   * not listed here does nothing.
   */
  private val onNavigationItemSelectedListener =
    NavigationView.OnNavigationItemSelectedListener { navigationItem ->
      when (navigationItem.itemId) {
        R.id.navigation_menu_alarm -> {
          // From Android 13 notifications need the runtime POST_NOTIFICATIONS permission. When
          // checkAlarmPermission returns non-zero, requestAlarmPermission opens the dialog after a
          // grant.
          if (SDK_INT >= TIRAMISU) {
            showAlarmDialogAfterRequest = true
            if (checkAlarmPermission() == 0) {
              // Reuse the dialog if it is already in the fragment manager
              val tag = LotteryAlarmDialogFragment.TAG
              val dialogFragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
                ?: LotteryAlarmDialogFragment()
              // The isAdded check keeps a second quick tap from showing the same dialog twice.
              if (!dialogFragment.isAdded) {
                dialogFragment.show(supportFragmentManager, tag)
              }
            }
          } else {
            // Below Android 13 no notification permission is needed, so the dialog opens at once.
            val tag = LotteryAlarmDialogFragment.TAG
            val dialogFragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
              ?: LotteryAlarmDialogFragment()
            if (!dialogFragment.isAdded) {
              dialogFragment.show(supportFragmentManager, tag)
            }
          }
        }

        R.id.navigation_menu_backup -> {
          // From Android 10 the backup runs without WRITE_EXTERNAL_STORAGE. Below that it runs now
          // only when the check returns 0; otherwise requestBackupPermission runs it after a
          // grant.
          if (SDK_INT >= Q || PermissionUtils.checkAndRequest(
              this@MainActivity,
              arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
              R.string.required_to_backup
            ) == 0
          ) {
            backup()
          }
        }

        R.id.navigation_menu_blog -> {
          startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/m/")))
        }

        R.id.navigation_menu_dark_mode -> {
          val tag = DarkModeDialogFragment.TAG
          val dialogFragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
            ?: DarkModeDialogFragment()
          if (!dialogFragment.isAdded) {
            dialogFragment.show(supportFragmentManager, tag)
          }
        }

        R.id.navigation_menu_dev_other_apps -> {
          startActivity(DevInfo.getPlayStoreDevIntent())
        }

        R.id.navigation_menu_reorder_tab -> drawerLayout.close {
          startActivity(Intent(this@MainActivity, TabReorderActivity::class.java))
        }

        R.id.navigation_menu_restore -> {
          // From Android 10 the user picks the backup file in a document chooser, and
          // startChooserForResult restores from the chosen uri. Below that, restore() runs with a
          // null uri once the storage permission is held.
          if (SDK_INT >= Q) {
            Toast.makeText(this@MainActivity, R.string.select_backup_file, Toast.LENGTH_SHORT).show()
            startChooserForResult.launch(DatabaseUtils.chooserIntent)
          } else if (PermissionUtils.checkAndRequest(
              this@MainActivity,
              arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
              R.string.required_to_restore
            ) == 0
          ) {
            restore()
          }
        }

        R.id.navigation_menu_write_email -> {
          startActivity(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:developer@mail.example"))
              .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.inquiry_ddoddo))
          )
        }
      }
      true
    }

  /**
   * Each grant launcher re-runs the action whose check asked for the permission. When
   * isRequestGranted is false nothing happens, and the user has to choose the action again.
   */
  private val requestQrCodePermission: ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
      if (PermissionUtils.isRequestGranted(this, permissions)) {
        startQrCodeForResult.launch(Intent(this, QrCodeActivity::class.java))
      }
    }

  private val requestBackupPermission: ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
      if (PermissionUtils.isRequestGranted(this, permissions)) {
        backup()
      }
    }

  private val requestRestorePermission: ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
      if (PermissionUtils.isRequestGranted(this, permissions)) {
        restore()
      }
    }

  /**
   * Opens the alarm dialog only when the request came from the drawer item, using the same tag
   * lookup so an existing dialog is not shown twice.
   */
  private val requestAlarmPermission: ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
      if (PermissionUtils.isRequestGranted(this, permissions) && showAlarmDialogAfterRequest) {
        val tag = LotteryAlarmDialogFragment.TAG
        val dialogFragment = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
          ?: LotteryAlarmDialogFragment()
        if (!dialogFragment.isAdded) {
          dialogFragment.show(supportFragmentManager, tag)
        }
      }
      showAlarmDialogAfterRequest = false
    }

  /**
   * Runs on every return from the scanner, even a cancel, so a deferred update check still
   * happens. It comes first so that it does not depend on the scan result.
   */
  private val startQrCodeForResult =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      if (delayedAppUpdateCheck) {
        delayedAppUpdateCheck = false
        AppUpdateChecker.check(this, "1.3.34")
      }
      if (result.resultCode == RESULT_OK) {
        // The scanned ticket is saved as a manually added one is, off the main thread; a code that
        // parseUrl can't read as a ticket with at least one game is not saved.
        result.data?.data?.let { url ->
          val lottoQrCode = runCatching { QrCodeActivity.parseUrl(url.toString()) }.getOrNull()
            ?.takeIf { it.numbers.isNotEmpty() } ?: return@let
          thread { AppDatabase.getInstance(this).lottoQrCodeDao().insert(lottoQrCode) }
        }
        // Switches without animation to the page of tab id 10 and, through the activity-scoped
        // NavigateLottoPager, asks it to show tab id 104. This happens whether or not a ticket was
        // saved.
        viewPager.setCurrentItem(viewPagerAdapter.getPosition(10), false)
        ViewModelProvider(this)[NavigateLottoPager::class.java].setTabId(104)
      }
    }

  private val startChooserForResult =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      if (result.resultCode == RESULT_OK) {
        // Only RESULT_OK with a data uri starts a restore; cancelling the chooser leaves the data
        // as it is.
        result.data?.data?.let { restore(it) }
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setSystemBarInsets(this, findViewById(R.id.drawer_layout), findViewById(R.id.status_bar_background))

    // The lambda adds a privacy options entry to the drawer menu that reopens GdprManager's
    // privacy form.
    GdprManager.showConsentFormIfNecessary(this) {
      findViewById<NavigationView>(R.id.navigation_view)
        .menu.add(R.string.change_privacy_options).setOnMenuItemClickListener {
          GdprManager.showPrivacyOptionsForm(this)
          true
        }
    }
    addMenuProvider(menuProvider)
    initBackPressedCallback(this)
    lifecycleScope.launch {
      // Migrate the database once per app version before building the pages
      if (RecordUtils.appLastVersionCode(this@MainActivity) != 71) {
        InitDatabaseUpdater.update(this@MainActivity)
        // Stores the current version code so later launches skip the migration. If update throws,
        // this line is not reached and the stored code stays unchanged.
        RecordUtils.putAppLastVersionCode(this@MainActivity)
      }
      init(this@MainActivity, savedInstanceState)
    }
  }

  override fun onPause() {
    log.d { "onPause()" }
    if (this::viewPagerAdapter.isInitialized) { // Not set until init() has run
      // Saves the current page's tab id under key 0; init reads it back through lastTabId to
      // restore the page on the next fresh start.
      RecordUtils.putLastTabId(this, 0, viewPagerAdapter.getTabId(viewPager.currentItem))
    }
    super.onPause()
  }

  private fun initBackPressedCallback(activity: ComponentActivity) {
    // The callback below is created enabled, so it gets every back press. An open drawer is closed
    // first, and only otherwise is the press passed to this BackPressPreventer.
    val secondaryBackPressedCallback = BackPressPreventer(activity, false)
    activity.onBackPressedDispatcher.addCallback(
      object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          when {
            drawerLayout.isDrawerOpen(Gravity.START) -> drawerLayout.closeDrawer(Gravity.START)
            else -> secondaryBackPressedCallback.handleOnBackPressed()
          }
        }
      }
    )
  }

  /**
   * The order matters. Pages must exist before the saved tab is restored and before handleIntent
   * moves the pager. handleIntent must run before the update check so that delayedAppUpdateCheck
   * is already set. The savedInstanceState == null block runs only on a fresh start, so a
   * recreated activity does not handle its intent or reschedule work again.
   */
  private fun init(activity: FragmentActivity, savedInstanceState: Bundle?) {
    initBasicViews(activity)
    initNavigationView(activity)
    initPages(activity)
    initUpdateIndicator(activity)
    NativeAd.load(activity.applicationContext)
    NativeAd.destroyWith(activity.lifecycle)
    if (savedInstanceState == null) {
      InterstitialAdLoader.getInstance(activity).load()
      viewPager.setCurrentItem(
        viewPagerAdapter.getPosition(RecordUtils.lastTabId(activity, 0)), false
      )
      PeriodicUpdateWorker.beginPeriodic(activity)
      handleIntent(activity.intent)
      LottoDrawDayRegister.register(activity)
      activity.lifecycleScope.launch {
        initSuspend(activity)
      }
    }
    // Put off only while the scanner that handleIntent opened is showing.
    if (!delayedAppUpdateCheck) {
      AppUpdateChecker.check(activity, "1.3.34")
    }
    if (SDK_INT >= TIRAMISU) {
      // Asks for the notification permission at startup with the flag cleared, so a grant here
      // does not open the alarm dialog. It passes false for requestPermissionRequiredSentence,
      // where the drawer item passes the default true.
      showAlarmDialogAfterRequest = false
      checkAlarmPermission(false)
    }
  }

  /**
   * Fills the drawer header: the app name becomes its first and last word on two lines with parts
   * enlarged and bold italic, and the version label is set.
   */
  private fun initNavigationView(activity: Activity) {
    val navigationView = activity.findViewById<NavigationView>(R.id.navigation_view)
    navigationView.setNavigationItemSelectedListener(onNavigationItemSelectedListener)
    val headerView = navigationView.getHeaderView(0)
    val appName = activity.resources.getString(R.string.app_name)
    // For a one-word name both split calls return that same word, so it appears on both lines.
    val firstWord = appName.split(" ").first()
    val lastWord = appName.split(" ").last()
    val logoText = firstWord + "\n" + lastWord + " "
    SpannableString(logoText).apply {
      // For "Ab\nC&D " the first word spans indices [0, 2), so both the 2.55 size span and the
      // bold italic span cover "Ab".
      setSpan(RelativeSizeSpan(2.55f), 0, firstWord.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
      setSpan(
        StyleSpan(Typeface.BOLD_ITALIC), 0, firstWord.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
      )
      // The app name's last word must contain "&". Otherwise indexOf returns -1 and setSpan gets a
      // negative start and throws. For example, "Ab C&D" gives logoText "Ab\nC&D " with "&" at
      // index 4, so index 3 ("C") is enlarged.
      setSpan(
        RelativeSizeSpan(1.7f),
        logoText.indexOf("&") - 1,
        logoText.indexOf("&"),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
      )
      setSpan(
        StyleSpan(Typeface.BOLD_ITALIC),
        logoText.indexOf("&") - 1,
        logoText.indexOf("&"),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
      )
      // The trailing space added to logoText is what indexOf(" ") finds here, so the character
      // just before it, the last letter, is enlarged. For "Ab\nC&D " that is index 5 ("D"). Words
      // between the first and last are dropped.
      setSpan(
        RelativeSizeSpan(1.7f),
        logoText.indexOf(" ") - 1,
        logoText.indexOf(" "),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
      )
      setSpan(
        StyleSpan(Typeface.BOLD_ITALIC),
        logoText.indexOf(" ") - 1,
        logoText.indexOf(" "),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
      )
      headerView.findViewById<TextView>(R.id.navigation_view_header_logo).text = this
    }
    headerView.findViewById<TextView>(R.id.navigation_view_header_app_version).text =
      String.format("v%s", "1.3.34")
    // On Android 15 and newer the drawer is drawn under the status bar, so the header and the
    // legal guide view are pushed down by the status bar height. doOnPreDraw runs once after
    // layout, so the padding is added only one time.
    if (SDK_INT >= VANILLA_ICE_CREAM) { // Edge-to-Edge
      val statusBarHeight = getStatusBarHeight(activity)
      headerView.doOnPreDraw {
        headerView.updatePadding(top = headerView.paddingTop + statusBarHeight)
      }
      headerView
        .findViewById<View>(R.id.navigation_view_header_legal_guide)
        .updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin += statusBarHeight }
    }
  }

  /**
   * Called only on a fresh start, from its own coroutine, so sending analytics does not hold up
   * init.
   */
  private suspend fun initSuspend(activity: FragmentActivity) {
    FirebaseAnalyticsSender.send(activity)
  }

  /**
   * Installs the toolbar as the action bar and wires a drawer toggle to it. Turning off the slide
   * animation keeps the icon from morphing while the drawer moves. syncState sets the icon to
   * match the drawer's current state.
   */
  private fun initBasicViews(activity: Activity) {
    val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    val drawerToggle =
      ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.open, R.string.close)
    drawerToggle.drawerArrowDrawable.color = activity.getColorControlNormal()
    drawerToggle.isDrawerSlideAnimationEnabled = false
    drawerLayout.addDrawerListener(drawerToggle)
    drawerToggle.syncState()
  }

  /**
   * Builds the pages from the ordered tab ids stored under key 0. The same tabIds list names the
   * tabs, so a tab's position always matches its page's position.
   */
  private fun initPages(activity: FragmentActivity) {
    val tabIds = TabUtils.tabIds(activity, 0)
    val fragmentManager = activity.supportFragmentManager
    val lifecycle: Lifecycle = activity.lifecycle
    viewPagerAdapter = ViewPagerAdapter(fragmentManager, lifecycle)
    viewPagerAdapter.setTabIds(tabIds)
    viewPager = activity.findViewById(R.id.main_view_pager)
    viewPager.adapter = viewPagerAdapter
    // Setting the offscreen limit to the page count keeps every page alive. With user input off,
    // pages change only through the tabs or setCurrentItem.
    viewPager.offscreenPageLimit = viewPagerAdapter.itemCount
    viewPager.isUserInputEnabled = false
    val tabLayout = activity.findViewById<TabLayout>(R.id.main_tab_layout)
    val tabConfigurationStrategy =
      TabLayoutMediator.TabConfigurationStrategy { tab, position ->
        tab.text = activity.getString(TabUtils.tabName(tabIds[position]))
      }
    TabLayoutMediator(tabLayout, viewPager, tabConfigurationStrategy).attach()
  }

  private fun initUpdateIndicator(activity: FragmentActivity) {
    val progressBar = activity.findViewById<View>(R.id.progress_bar)
    WorkManager.getInstance(activity)
      .getWorkInfosForUniqueWorkLiveData(AllUpdateWorker.TAG)
      .observe(activity) { workInfos ->
        workInfos.forEach { workInfo ->
          when {
            // A RUNNING entry shows the bar and a finished one hides it, while ENQUEUED or BLOCKED
            // entries leave it unchanged. Entries are handled in list order, so when there are
            // several, the last one that matches decides.
            workInfo.state == WorkInfo.State.RUNNING && progressBar.visibility == View.GONE -> {
              progressBar.visibility = View.VISIBLE
            }

            workInfo.state.isFinished -> if (progressBar.visibility == View.VISIBLE) {
              progressBar.visibility = View.GONE
            }

            else -> Unit
          }
        }
      }
  }

  private fun handleIntent(intent: Intent) {
    // The extra is -1 when absent, and an id not listed below leaves the pager where init put it.
    // For example, KEY_TAB_ID 101000 with KEY_GAME_ORDER 3 passes (101000, 3) to
    // NavigateSpeettoPager and shows the page of tab id 11.
    val tabId = intent.getIntExtra("KEY_TAB_ID", -1)
    when (tabId) {
      -1 -> Unit
      10 -> viewPager.setCurrentItem(viewPagerAdapter.getPosition(10), false)
      11 -> viewPager.setCurrentItem(viewPagerAdapter.getPosition(11), false)
      10500, 101000, 102000 -> {
        val gameOrder = intent.getIntExtra("KEY_GAME_ORDER", -1)
        ViewModelProvider(this)[NavigateSpeettoPager::class.java].setTabId(tabId, gameOrder)
        viewPager.setCurrentItem(viewPagerAdapter.getPosition(11), false)
      }

      104, 100, 101, 102 -> {
        ViewModelProvider(this)[NavigateLottoPager::class.java].setTabId(tabId)
        viewPager.setCurrentItem(viewPagerAdapter.getPosition(10), false)
      }
    }
    // checkQrCodePermission is called only when the extra is true. Without the camera permission
    // the scan starts from requestQrCodePermission instead and delayedAppUpdateCheck stays false,
    // so init runs the update check at once.
    if (intent.getBooleanExtra("KEY_LAUNCH_QR_CODE", false) && checkQrCodePermission()) {
      delayedAppUpdateCheck = true
      startQrCodeForResult.launch(Intent(this, QrCodeActivity::class.java))
    }
  }

  private fun backup() {
    lifecycleScope.launch {
      // BackupUtils.backup returns the text to show, so success and failure both end in one long
      // toast; the coroutine is cancelled if the activity is destroyed first.
      val result = BackupUtils.backup(this@MainActivity)
      Toast.makeText(this@MainActivity, result, Toast.LENGTH_LONG).show()
    }
  }

  private fun restore(uri: Uri? = null) {
    lifecycleScope.launch {
      // The application context is used because the activity finishes before the toast and the
      // relaunch. Starting an activity from that context needs FLAG_ACTIVITY_NEW_TASK.
      val context = applicationContext
      val isSuccessful = RestoreUtils.restore(context, uri)
      if (isSuccessful) {
        Toast.makeText(context, R.string.have_restored, Toast.LENGTH_SHORT).show()
        finish()
        // Relaunch shortly after finishing so the restored data is loaded
        object : Handler(Looper.getMainLooper()) {
          override fun handleMessage(msg: Message) {
            context.startActivity(
              Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
          }
        }.sendEmptyMessageDelayed(0, 500L)
      } else {
        Toast.makeText(context, R.string.invalid_backup_file, Toast.LENGTH_SHORT).show()
      }
    }
  }

  /**
   * Returns true only when checkAndRequest gives 0. Otherwise the caller stops, and after a grant
   * requestQrCodePermission starts the scan.
   */
  private fun checkQrCodePermission(): Boolean {
    return PermissionUtils.checkAndRequest(
      this,
      arrayOf(Manifest.permission.CAMERA),
      R.string.required_to_scan_qr_code
    ) == 0
  }

  private fun checkAlarmPermission(requestPermissionRequiredSentence: Boolean = true): Int {
    return PermissionUtils.checkAndRequest(
      this,
      arrayOf(Manifest.permission.POST_NOTIFICATIONS),
      R.string.required_to_display_lottery_alarm,
      requestPermissionRequiredSentence
    )
  }

  /**
   * The message ids here must match the ones passed to checkAndRequest in this class, because the
   * id decides which callback resumes the action. Any other id throws IllegalStateException.
   */
  override fun getPermissionLauncher(requestMessage: Int) = when (requestMessage) {
    R.string.required_to_backup -> requestBackupPermission
    R.string.required_to_display_lottery_alarm -> requestAlarmPermission
    R.string.required_to_restore -> requestRestorePermission
    R.string.required_to_scan_qr_code -> requestQrCodePermission
    else -> throw IllegalStateException("Wrong message.")
  }
}
