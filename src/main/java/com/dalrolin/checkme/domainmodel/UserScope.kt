package com.dalrolin.checkme.domainmodel

/**
 * The signed-in user's domain, as domain results are fetched from it.
 */
class UserScope(val domainFactory: DomainFactory)
