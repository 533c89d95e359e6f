/*
 * Shows one garage record, read in onCreate from the parcelable argument "extra_go", as a card.
 * onCreateView picks a layout from the record's type: "car", "moto" and "taxi" share one layout,
 * while "driver" and "inn" share another. onViewCreated then fills in the name, photo, plate frame
 * and document fields. When no photo decodes, it sets a placeholder that depends on the type. A
 * missing record or an unknown type gives no view at all.
 */
package ru.talnelia.ui.garage.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.gibddrus.R;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.text.TextFormat;

public class GarageItemFragment extends Fragment {

    private GarageObject garageObject;

    /**
     * A retained fragment is not created again on a configuration change, so the garageObject read
     * in onCreate stays in place.
     */
    public GarageItemFragment (){
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view.
        if(garageObject == null)
            return null;

        // This type match has to agree with the one in onViewCreated, which looks up ids from
        // whichever layout was inflated here.
        switch (garageObject.getType()) {
            case "car":
            case "moto":
            case "taxi": return inflater.inflate(R.layout.garage_item_auto, container, false);
            case "driver": return inflater.inflate(R.layout.garage_item_driver, container, false);
            // The "inn" type reuses the driver layout; only its document title differs.
            case "inn": return inflater.inflate(R.layout.garage_item_driver, container, false);
            default: return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(garageObject == null)
            return;

        ImageView imageView = view.findViewById(R.id.iv_image);
        TextView nameView = view.findViewById(R.id.tv_name);
        View carFrame = view.findViewById(R.id.car_number_frame);
        View taxiFrame = view.findViewById(R.id.taxi_number_frame);
        View motoFrame = view.findViewById(R.id.moto_number_frame);
        TextView carNumberView = view.findViewById(R.id.car_number);
        TextView carRegionView = view.findViewById(R.id.car_region);
        TextView taxiNumberView = view.findViewById(R.id.taxi_number);
        TextView taxiRegionView = view.findViewById(R.id.taxi_region);
        TextView motoNumber1View = view.findViewById(R.id.moto_number1);
        TextView motoNumber2View = view.findViewById(R.id.moto_number2);
        TextView motoRegionView = view.findViewById(R.id.moto_region);
        TextView docTitleView = view.findViewById(R.id.tv_document_title_view);
        TextView docNumberView = view.findViewById(R.id.tv_document);

        // noFoto stays true when both image sources are empty, or when the chosen source fails to
        // decode and returns a null bitmap.
        boolean noFoto = true;

        if(TextUtils.isEmpty(garageObject.getCarName()))
            nameView.setVisibility(View.INVISIBLE);
        else nameView.setText(garageObject.getCarName());

        byte[] image = garageObject.getImage();
        String imagePath = garageObject.getImagePath();
        // A non-empty file path always wins over the stored bytes. If the file fails to decode,
        // the bytes are not tried and the placeholder is shown.
        if(!TextUtils.isEmpty(imagePath))
        {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);
            noFoto = bitmap == null;
        }
        else if(image != null && image.length > 0)
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            imageView.setImageBitmap(bitmap);
            noFoto = bitmap == null;
        }

        switch (garageObject.getType()) {

            case "car":

                // The shared layout holds all three plate frames, so each vehicle case shows its
                // own frame and hides the other two.
                carFrame.setVisibility(View.VISIBLE);
                taxiFrame.setVisibility(View.GONE);
                motoFrame.setVisibility(View.GONE);

                carNumberView.setText(garageObject.getCarNumber());
                carRegionView.setText(garageObject.getCarRegion());
                docTitleView.setText(R.string.garage_item_certificate_title);
                docNumberView.setText(garageObject.getCarDocument());

                if(noFoto)
                    imageView.setImageResource(R.drawable.car_no_foto);
                break;

            case "taxi":

                carFrame.setVisibility(View.GONE);
                taxiFrame.setVisibility(View.VISIBLE);
                motoFrame.setVisibility(View.GONE);

                taxiNumberView.setText(garageObject.getCarNumber());
                taxiRegionView.setText(garageObject.getCarRegion());
                docTitleView.setText(R.string.garage_item_certificate_title);
                docNumberView.setText(garageObject.getCarDocument());

                if(noFoto)
                    imageView.setImageResource(R.drawable.car_no_foto);
                break;

            case "moto":

                carFrame.setVisibility(View.GONE);
                taxiFrame.setVisibility(View.GONE);
                motoFrame.setVisibility(View.VISIBLE);

                // Only the first two elements are read, so the split must return at least two
                // entries for a motorcycle number.
                String[] motoNum = TextFormat.splitIntoDigitRuns(garageObject.getCarNumber());
                motoNumber1View.setText(motoNum[0]);
                motoNumber2View.setText(motoNum[1]);
                motoRegionView.setText(garageObject.getCarRegion());

                docTitleView.setText(R.string.garage_item_certificate_title);
                docNumberView.setText(garageObject.getCarDocument());

                if(noFoto)
                    imageView.setImageResource(R.drawable.car_no_foto);
                break;

            case "inn":

                // The "inn" and "driver" cases leave the plate frames untouched and show only the
                // document title and number.
                docTitleView.setText(R.string.garage_item_inn_title);
                docNumberView.setText(garageObject.getDriverDocument());

                if(noFoto)
                    imageView.setImageResource(R.drawable.driver_no_foto);
                break;

            case "driver":

                docTitleView.setText(R.string.garage_item_driver_license_title);
                docNumberView.setText(garageObject.getDriverDocument());

                if(noFoto)
                    imageView.setImageResource(R.drawable.driver_no_foto);
                break;

            default:
                break;
        }
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be set before onCreate runs. A missing "extra_go" key leaves
        // the record null and the fragment empty.
        garageObject = getArguments().getParcelable("extra_go");
    }

}
