package org.jallarex.component

import org.jallarex.component.panel.CPVerticalPanel

/**
 * Builds a vertical panel; the block adds its children, such as label(property) { }.
 */
fun verticalPanel(init: CPVerticalPanel.() -> Unit): CPVerticalPanel = CPVerticalPanel().apply(init)
