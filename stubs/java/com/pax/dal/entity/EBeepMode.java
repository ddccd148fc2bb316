// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EBeepMode.
package com.pax.dal.entity;

public enum EBeepMode {
    FREQUENCE_LEVEL_0, FREQUENCE_LEVEL_1, FREQUENCE_LEVEL_2, FREQUENCE_LEVEL_3, FREQUENCE_LEVEL_4, FREQUENCE_LEVEL_5, FREQUENCE_LEVEL_6
}
