/*
 * Holds a fixed table of named int constants, one per style name, read by other code through
 * static field access; nothing here runs or changes.
 */
package com.google.android.material;

/**
 * Being abstract with only static members, the class is not meant to be instantiated; callers read
 * the fields directly.
 */
public abstract class R$style {
    /**
     * Each field is a compile-time constant, so Java copies its value into classes compiled
     * against it; a changed number reaches them only after recompiling.
     */
    public static final int Motion_Material3_Spring_Standard_Fast_Spatial = 2131951949;
    public static final int ShapeAppearance_M3_Sys_Shape_Corner_Full = 2131952060;
    public static final int TextAppearance_Design_Tab = 2131952210;
    public static final int TextAppearance_MaterialComponents_Badge = 2131952277;
    public static final int Widget_Design_AppBarLayout = 2131952651;
    public static final int Widget_Design_BottomSheet_Modal = 2131952653;
    public static final int Widget_Design_NavigationView = 2131952656;
    public static final int Widget_Design_ScrimInsetsFrameLayout = 2131952657;
    public static final int Widget_Design_TabLayout = 2131952659;
    public static final int Widget_Design_TextInputEditText = 2131952660;
    public static final int Widget_Design_TextInputLayout = 2131952661;
    /**
     * Values rise with the alphabetical order of the names, and no two fields share a value.
     */
    public static final int Widget_Material3_MaterialButtonGroup = 2131952775;
    public static final int Widget_Material3_SideSheet = 2131952831;
    public static final int Widget_MaterialComponents_Badge = 2131952928;
    public static final int Widget_MaterialComponents_BottomAppBar = 2131952929;
    public static final int Widget_MaterialComponents_Button = 2131952937;
    public static final int Widget_MaterialComponents_Chip_Action = 2131952951;
    public static final int Widget_MaterialComponents_CompoundButton_CheckBox = 2131952961;
    public static final int Widget_MaterialComponents_CompoundButton_RadioButton = 2131952962;
    public static final int Widget_MaterialComponents_ExtendedFloatingActionButton_Icon = 2131952965;
    public static final int Widget_MaterialComponents_MaterialButtonToggleGroup = 2131952969;
    public static final int Widget_MaterialComponents_MaterialCalendar = 2131952970;
    public static final int Widget_MaterialComponents_MaterialDivider = 2131952994;
    public static final int Widget_MaterialComponents_TimePicker_Clock = 2131953029;
    /**
     * Final, so no code can reassign it.
     */
    public static final int Widget_MaterialComponents_Toolbar = 2131953037;
}
