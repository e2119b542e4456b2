/*
 * Fragment that only inflates frag_upload_res through AndroidAnnotations and adds no behaviour of
 * its own.
 */
package com.syvinix.quanxiaworld.ui.my;

import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.frag_upload_res)
public class UploadResFrag extends BaseFragment{

}
