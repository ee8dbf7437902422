/*
 * Activity creation defers to TfActivity's two-argument onCreate, passing the saved state and this
 * package's name.
 */
package tarzan.kong.legend;

import android.os.Bundle;

import com.alnetia.tf.TfActivity;

public class JNIActivity extends TfActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, "tarzan.kong.legend");
	}	
}
