package com.evlebex.dlw.mystore_user.widght;

/**
 *  更新Dialog
 * 
 */

public class UpdateDialog extends BaseCentryDialog {
}
