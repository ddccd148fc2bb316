/*
 * Reuses the default network implementation unchanged, supplying only the context.
 */
package com.sylefen.pwhal.pax.a920

import android.content.Context

import com.sylefen.pwhal.common.defaultimp.network.NetworkDefaultImp

class NetworkPaxA920Impl(context: Context): NetworkDefaultImp(context)
