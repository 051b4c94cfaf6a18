package base.app.ads.alert.fab

/**
 * A floating button: its label, icon and view, and the action it runs, behind the reward dialog
 * when needsReward is true.
 */
class FabItem(val label: String, val icon: Int, val viewId: Int, val needsReward: Boolean, val action: () -> Unit)
