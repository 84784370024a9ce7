package com.evrotia.bookv4.ui;
/* SKELETON: compile-only, to be replaced with the real class. */
public class PlugListActivity extends BaseActivity {
}
