package brivitia.common.utility

/**
 * Ids are matched by value in FontUtil.kt, so they must stay unique.
 */
enum class Fonts(val id: Int) {
    PROMPT_REGULAR(0),
    PROMPT_LIGHT(1),
    PROMPT_MEDIUM(2),
    PROMPT_SEMI_BOLD(3),
    PROMPT_BOLD(4)
}
