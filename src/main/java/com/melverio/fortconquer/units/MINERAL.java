/*
 * Shared tuning values for the mineral icon's fly, scale, fade and judging steps.
 */
package com.melverio.fortconquer.units;

interface MINERAL
{
    float FLY_TO_X = 130;
    float FLY_TO_Y = 368;
    float SCALE_TO = 1.2f;
    float SCALE_DOWN = 0.4f;
    float ALPHA_TO = 0.2f;
    float JUDGE_SENSSTIVE = 0.05f;
}
