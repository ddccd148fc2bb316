/*
 * Pairs the platform-side and PosWeb-side coordinator holders so they can be passed around as one
 * value.
 */
package br.com.sollavex.android.porting.posweb

import br.com.sollavex.android.porting.posweb.components.PWCoordHolder
import br.com.sollavex.android.porting.posweb.components.PlatCoordHolder

/**
 * As a data class, equality and copy cover both holders.
 */
data class CoordinatorHolder(val platCoordHolder: PlatCoordHolder,
                             val pwCoordHolder: PWCoordHolder)
