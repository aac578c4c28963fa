/*
 * Holds a field-injected SwingAnalyzer; reading it before injection throws.
 */
package com.calvoto.ai.core.doc

import com.calvoto.ai.core.analysis.SwingAnalyzer

import javax.inject.Inject

class UseClass {
    @Inject
    lateinit var swingAnalyzer: SwingAnalyzer
}
