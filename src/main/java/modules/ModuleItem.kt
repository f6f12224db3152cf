package modules

/**
 * One row of a [ModuleAdapter]: the item shown and the presenter that makes and binds its row.
 */
open class ModuleItem<D, P : ItemPresenter>(val infoData: D, val presenter: P)
