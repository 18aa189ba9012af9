package se.brirevan.multimazelive;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/*
 * GameServerItemView: View used to show game server item data.
 */
public class GameServerItemView extends View {
	View view;
	Button joinButton;
	String serverName;
	String numberOfPlayers;

	/**
	 * Only this constructor inflates the item layout, stores the server fields and fills the item
	 * in. The other constructors leave view, serverName and numberOfPlayers unset.
	 */
	public GameServerItemView(Context context, String serverName, String numberOfPlayers) {
		super(context);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout is not attached to this view and its widgets
		// are reached only through the view field.
		view = li.inflate(R.layout.game_server_item, null);
		
		this.serverName = serverName;
		this.numberOfPlayers = numberOfPlayers;
		onFinishInflate();
	}

	public GameServerItemView(Context context)
	{
		super(context);
	}
	public GameServerItemView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public GameServerItemView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
	}
	
	@Override
	protected void onFinishInflate() 
	{	
		// Reads widgets from the view field, which only the three-argument constructor sets.
		if (view == null) {
			return;
		}
		TextView serverNameTextview = (TextView)view.findViewById(R.id.server_name);
		serverNameTextview.setText(serverName);
		TextView serverPlayersTextview = (TextView)view.findViewById(R.id.server_number_of_players);
		serverPlayersTextview.setText(numberOfPlayers);
		
		joinButton = (Button)view.findViewById(R.id.server_join);
		joinButton.setText("Join");
		joinButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking join only logs the server name.
				Log.d("APA", "Player clicked server: " + serverName);
				
			}
		});
		
	}

}
