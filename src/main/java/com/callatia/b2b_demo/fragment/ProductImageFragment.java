/*
 * Shows one product image in a Fresco SimpleDraweeView, loading it from a URL made of two string
 * resources followed by the image name. newInstance sets the fields and the arguments bundle,
 * onCreate reads them back from the bundle, and onCreateView builds the URL from imageName, so
 * imageName must be set by the time the view is created.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.s244_myfamilymart.R;

public class ProductImageFragment extends Fragment {
    private Context context;
    private View rootView;

    private String firstArg;
    private String secondArg;

    public ProductImageFragment() {
        // Required empty public constructor
    }

    /**
     * imageName is the last part of the image URL; position is stored and restored but never read
     * in this class.
     */
    SimpleDraweeView imageView;
    String imageName;
    int position;

    /**
     * Values are set on fields and also kept in an arguments bundle. A copy the system rebuilds
     * with the empty constructor gets position and imageName back from the bundle; context stays null.
     */
    public static ProductImageFragment newInstance(Context ctx, int position, String imageName) {
        ProductImageFragment f = new ProductImageFragment();

        // context is only held here and is not read anywhere in this class.
        f.context = ctx;

        f.position = position;
        f.imageName = imageName;

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("imageName", imageName);
        f.setArguments(args);

        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_image, container, false);

        imageView = (SimpleDraweeView) rootView.findViewById(R.id.imgproduct);

        // No separator is added: for imageName "a.jpg" the URL is domain_name, then
        // Product_Image_Url, then "a.jpg" joined directly, so the resources must supply any
        // slashes.
        String imgUrl = getActivity().getString(R.string.domain_name) + getActivity().getString(R.string.Product_Image_Url) + imageName;

        Uri uri = Uri.parse(imgUrl);
        imageView.setImageURI(uri);

        Log.i("---getImage_Url()",imageName);

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // firstArg and secondArg come from keys newInstance never writes, so they stay null for
        // instances made through it.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
            // The current field values are the defaults, so a bundle without these keys leaves
            // what newInstance set.
            position = getArguments().getInt("position", position);
            imageName = getArguments().getString("imageName", imageName);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
