package com.dalrolin.checkme.domainmodel

import com.jakewharton.rxrelay3.BehaviorRelay

class DomainFactory {

    companion object {

        val isSaved = BehaviorRelay.createDefault(false)
    }
}
