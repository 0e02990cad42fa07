/*
 * Runs a Quick Settings tile for Comfort View and Night Light. Tapping the tile builds and shows a
 * dialog with one switch for each filter, and while the tile is listening, its active state
 * follows both filters. Both paths read the same use cases from the dependency provider: Night
 * Light starts from a one-off snapshot and then follows activation events, and Comfort View comes
 * from an enabled-state flow. Dialog coroutines run on the main dispatcher and end when the
 * dialog's window detaches, while tile coroutines run on IO and end in onStopListening.
 */
package com.android.pixeldisplayservice.features.comfortfilters.qstile

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.Icon
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import com.android.pixeldisplayservice.R
import com.android.pixeldisplayservice.features.comfortfilters.qstile.di.ComfortFiltersDependenciesProvider
import com.android.pixeldisplayservice.features.comfortfilters.qstile.di.ComfortFiltersDependenciesProviderImpl
import com.google.android.pixel.display.settingslib.nightlight.domain.`NightLightEvent$Activated`

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class ComfortFiltersTileService : TileService() {
  companion object {
    /**
     * Held in the companion, so it is shared across service instances; each onClick stores its new
     * dialog here and dismisses the one it replaces.
     */
    var currentActiveDialog: Dialog? = null
  }

  // Scope used to observe the filter state while the tile is listening; it is cancelled as soon
  // as the tile stops listening.
  private var activeTileScope: CoroutineScope? = null

  /**
   * Built eagerly with this service as its context and dialog dismissing listener, so it is ready
   * before any tile callback runs.
   */
  private var dependencies: ComfortFiltersDependenciesProvider =
    ComfortFiltersDependenciesProviderImpl().also {
      it.context = this
      it.dialogDismissingListener = this
    }

  /**
   * Called when the user taps the Quick Settings tile. Builds the Comfort Filters dialog and shows
   * it, unlocking the device first via [unlockAndRun] if it is locked. Any previously shown dialog
   * is dismissed once the new one is shown.
   */
  override fun onClick() {
    super.onClick()
    // A fresh scope for each tap, so cancelling it when this dialog detaches leaves other dialogs'
    // collectors and the tile's collector untouched. SupervisorJob keeps one failing collector
    // from cancelling its siblings.
    val dialogScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    val factory = (dependencies as ComfortFiltersDependenciesProviderImpl).dialogFactory
    val context = factory.context
    // Wraps the factory's context with its current configuration, so the inflated views and the
    // dialog theme resolve resources against that configuration.
    val dialogContext = context.createConfigurationContext(context.resources.configuration)
    val titleView = LayoutInflater.from(dialogContext).inflate(R.layout.comfort_filters_dialog_title, null)
    val bodyView = LayoutInflater.from(dialogContext).inflate(R.layout.comfort_filters_dialog_body, null)
    val container = LinearLayout(dialogContext)
    container.orientation = LinearLayout.VERTICAL
    container.addView(titleView)
    container.addView(bodyView)
    // Title and body are stacked inside a scroll view so that the dialog content can scroll when
    // it does not fit.
    val scrollView = ScrollView(dialogContext)
    scrollView.isVerticalScrollBarEnabled = false
    scrollView.addView(container)
    val builder =
      AlertDialog.Builder(dialogContext, R.style.Theme_DeviceDefault_AlertDialog_SettingsLib_Expressive)
        .setView(scrollView)

    val comfortViewSwitch: Switch? = bodyView.findViewById(R.id.switch_comfort_view)
    val nightLightSwitch: Switch? = bodyView.findViewById(R.id.switch_night_light)
    val comfortViewEnabledFlow = factory.getComfortViewEnabledUseCase()
    // Read once, before collection starts; onStart emits it first, so a snapshot with isActivated
    // true checks the switch before any event arrives.
    val initialNightLightState = factory.getNightLightCurrentStateUseCase().isActivated
    // Only Activated events carry the on/off flag; other event types are dropped so they never
    // change the switch.
    val nightLightActivatedFlow = factory.getNightLightEventsUseCase()
      .filter { it is `NightLightEvent$Activated` }
      .map { (it as `NightLightEvent$Activated`).isActivated }
      .onStart { emit(initialNightLightState) }

    // These listeners also fire when the collectors below change isChecked, so an emitted state
    // that differs from the switch is passed back through the update use case with the same value.
    comfortViewSwitch?.setOnCheckedChangeListener { _, isChecked ->
      factory.updateComfortViewEnabledUseCase(isChecked)
    }
    nightLightSwitch?.setOnCheckedChangeListener { _, isChecked ->
      factory.updateNightLightActivatedUseCase(isChecked)
    }

    val comfortViewSummaryText: TextView = bodyView.requireViewById(R.id.comfort_view_summary_text)
    val nightLightSummaryText: TextView = bodyView.requireViewById(R.id.night_light_summary_text)
    // Night Light auto mode: 0 = no schedule, 1 = custom time, 2 = sunset to sunrise.
    val nightLightSummary = when (factory.getNightLightCurrentStateUseCase().autoMode) {
      0 -> context.getString(R.string.comfort_filters_night_light_preference_no_schedule_summary)
      1 -> context.getString(R.string.comfort_filters_night_light_preference_custom_summary)
      2 -> context.getString(R.string.comfort_filters_night_light_preference_sunset_to_sunrise_summary)
      else -> ""
    }
    // An autoMode outside 0 to 2 leaves the summary empty; for example, 3 sets the text to an
    // empty string.
    nightLightSummaryText.text = nightLightSummary
    // Runs on the main dispatcher after onClick returns, so the summary is filled in after the
    // dialog is built, and never if the scope is cancelled before it starts.
    dialogScope.launch {
      comfortViewSummaryText.text = factory.getComfortViewSummary()
    }

    builder.setPositiveButton(R.string.comfort_filters_qs_done_button_text) { dialog, _ ->
      dialog.dismiss()
    }
    // Opens the full Comfort Filters settings through the factory.
    builder.setNegativeButton(R.string.comfort_filters_qs_settings_button_text) { _, _ ->
      factory.launchComfortFiltersSettings()
    }
    val newDialog: Dialog = builder.create()
    // The dialog's coroutines live only as long as its window is attached; the switch collectors
    // start when it attaches, so a dialog that is never shown collects nothing.
    newDialog.window?.decorView?.addOnAttachStateChangeListener(
      object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
          dialogScope.launch {
            comfortViewEnabledFlow.collect { comfortViewSwitch?.isChecked = it }
          }
          dialogScope.launch {
            nightLightActivatedFlow.collect { nightLightSwitch?.isChecked = it }
          }
        }

        // Fires however the dialog goes away, whether by a button or by a later tap's dismissal,
        // and stops both switch collectors and a pending summary load.
        override fun onViewDetachedFromWindow(v: View) {
          dialogScope.cancel()
        }
      }
    )

    // The swap happens when the dialog is shown, so a dialog whose unlock never completes never
    // becomes the current one, and the dialog on screen is the one a later tap dismisses.
    val showNewDialog = {
      val oldDialog = currentActiveDialog
      currentActiveDialog = newDialog
      showDialog(newDialog)
      oldDialog?.dismiss()
    }
    // When the device is locked, showing waits for unlock; if unlock never completes, the new
    // dialog is not shown and the old one stays up.
    if (isLocked) {
      unlockAndRun { showNewDialog() }
    } else {
      showNewDialog()
    }
  }

  override fun onStartListening() {
    super.onStartListening()
    // The scope is created only when missing, so repeated start calls without a stop in between
    // share one scope until onStopListening.
    if (activeTileScope == null) {
      activeTileScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    // When qsTile is null, no icon or label is set and no collector is started.
    qsTile?.let { tile ->
      tile.icon =
        Icon.createWithResource(this, R.drawable.ic_comfort_filters_qs_tile)

      tile.label = getString(R.string.comfort_filters_qs_tile_title)

      // The tile is active while Comfort View or Night Light is on. Night Light starts from the
      // current snapshot and then follows activation events. This mirrors the dialog's approach.
      val currentSnapshot = (dependencies as ComfortFiltersDependenciesProviderImpl)
        .getNightLightCurrentStateUseCase
        .invoke()
      val currentNightLightActivated = currentSnapshot.isActivated
      val nightLightActivatedFlow = (dependencies as ComfortFiltersDependenciesProviderImpl)
        .getNightLightEventsUseCase
        .invoke()
        .filter { it is `NightLightEvent$Activated` }
        .map { (it as `NightLightEvent$Activated`).isActivated }
        .onStart { emit(currentNightLightActivated) }

      val comfortViewEnabledFlow = (dependencies as ComfortFiltersDependenciesProviderImpl)
        .getComfortViewEnabledUseCase()

      // combine emits only after both flows have emitted once, and Night Light always emits its
      // snapshot first. For example, Comfort View false with Night Light true gives active, and
      // distinctUntilChanged then drops repeated true values.
      val isActiveFlow: Flow<Boolean> = combine(
        comfortViewEnabledFlow,
        nightLightActivatedFlow,
      ) { cvActivated, nlActivated ->
        cvActivated || nlActivated
      }.distinctUntilChanged()

      activeTileScope?.launch {
        // collectLatest abandons an unfinished update when a newer state arrives.
        isActiveFlow.collectLatest { isActive ->
          setTileActive(isActive)
        }
      }
    }
  }

  override fun onStopListening() {
    super.onStopListening()
    // Cancelling stops the combined collector; setting the scope to null makes the next
    // onStartListening create a new one, because a cancelled scope cannot launch.
    activeTileScope?.cancel()
    activeTileScope = null
  }

  @androidx.annotation.VisibleForTesting
  fun setDependenciesProviderForTest(dependencies: ComfortFiltersDependenciesProvider) {
    // Replaces the provider that later callbacks use; the instance built at construction is no
    // longer referenced.
    this.dependencies = dependencies
  }

  /**
   * Updates the tile's visual state: ACTIVE (colored/enabled) if Comfort View or Night Light is on,
   * INACTIVE (gray/disabled) otherwise. This gives clear feedback in the QS panel.
   */
  fun setTileActive(active: Boolean) {
    val tile = qsTile ?: return
    tile.state = if (active) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
    // updateTile pushes the changed state to the panel; setting state alone does not redraw the
    // tile.
    tile.updateTile()
  }
}
