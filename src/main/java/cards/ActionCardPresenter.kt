package cards

import modules.ModuleCallbacks

/**
 * A card presenter whose card action button hands the card's item to [listener] as action 4 (the
 * item's actions). ClickActionListener kind 2 (the button's click) is its only user.
 */
class ActionCardPresenter(@JvmField val listener: ModuleCallbacks)
