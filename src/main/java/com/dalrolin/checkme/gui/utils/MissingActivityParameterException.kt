/*
 * Exception whose message names the missing activity parameter key.
 */
package com.dalrolin.checkme.gui.utils

class MissingActivityParameterException(parameterKey: String) : Exception("missing activity parameter: $parameterKey")
