package app.tv.mainmenu

import r.m.s.s0

/**
 * Declares no members of its own; all behavior is inherited unchanged.
 */
class MenuPresenter : s0()
