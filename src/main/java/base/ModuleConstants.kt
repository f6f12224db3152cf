package base

/** The See All base activity, under the package ModuleChildActivity names it by. */
typealias ModuleConstants = modules.ModuleConstants
