package app.modules

/** The See All base activity, under the package DispatchRunnable names it by. */
typealias ModuleConstants = modules.ModuleConstants
