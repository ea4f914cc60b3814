/*
 * Enumerates thirty colour themes, each pairing a numeric id with a resource name string.
 */
package brivitia.common.theme

/**
 * Ids run from 0 to 29 and match each constant's ordinal, one less than its number: COLOR1 has id
 * 0 and resource name color1.
 */
enum class ColorsTheme(val id: Int,val resourceName:String) {
    COLOR1(0,"color1"),
    COLOR2(1,"color2"),
    COLOR3(2,"color3"),
    COLOR4(3,"color4"),
    COLOR5(4,"color5"),
    COLOR6(5,"color6"),
    COLOR7(6,"color7"),
    COLOR8(7,"color8"),
    COLOR9(8,"color9"),
    COLOR10(9,"color10"),
    COLOR11(10,"color11"),
    COLOR12(11,"color12"),
    COLOR13(12,"color13"),
    COLOR14(13,"color14"),
    COLOR15(14,"color15"),
    COLOR16(15,"color16"),
    COLOR17(16,"color17"),
    COLOR18(17,"color18"),
    COLOR19(18,"color19"),
    COLOR20(19,"color20"),
    COLOR21(20,"color21"),
    COLOR22(21,"color22"),
    COLOR23(22,"color23"),
    COLOR24(23,"color24"),
    COLOR25(24,"color25"),
    COLOR26(25,"color26"),
    COLOR27(26,"color27"),
    COLOR28(27,"color28"),
    COLOR29(28,"color29"),
    COLOR30(29,"color30")
}
