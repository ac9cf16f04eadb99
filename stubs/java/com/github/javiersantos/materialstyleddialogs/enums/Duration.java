// Stand-in for MaterialStyledDialogs (not served): the dialog animation speeds.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Duration {
    FAST, NORMAL, SLOW
}
