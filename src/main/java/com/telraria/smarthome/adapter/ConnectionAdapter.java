/*
 * List adapter that shows the MQTT connections held by the instance from
 * ConnectionManager.getInstance. It keeps no copy of its own: count, items and rows all read the
 * manager's list on each call. Each row shows the connection's server URI and colours a status
 * icon, with a hint word, according to the connection's numeric status. The removeItem methods
 * delete from that list and also call removeConnection on the manager; they do not notify the list
 * view, so the caller must call notifyDataSetChanged afterwards.
 */
package com.telraria.smarthome.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telraria.smarthome.R;

import unnamed.ConnectionLongClickListener;
import unnamed.ConnectionManager;
import unnamed.MqttConnection;

public class ConnectionAdapter extends BaseAdapter {

    public Context context;
    public ConnectionManager mMqttConnectionManager;

    /**
     * Caches the row's child views; getView looks each one up lazily the first time it is needed
     * and stores it here.
     */
    class ConnectionViewHolder {
        public View itemView;
        public FontAwesomeText statusIconView;
        public TextView statusTextView;
        public TextView statusHintView;

        public ConnectionViewHolder(View itemView){
            this.itemView = itemView;
        }
    }

    public ConnectionAdapter(Context context){
        this.context = context;
        mMqttConnectionManager = ConnectionManager.getInstance(context);
    }

    public static ConnectionAdapter createConnectionAdapter(Context context){

        return new ConnectionAdapter(context);
    }

    @Override
    public int getCount() {
        // Read live, so the count changes as soon as the manager's list changes.
        return mMqttConnectionManager.getConnections().size();
    }

    @Override
    public Object getItem(int index) {
        // An empty list returns null instead of calling get.
        if(mMqttConnectionManager.getConnections().size()==0){
            return null;
        }
        return mMqttConnectionManager.getConnections().get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view; the holder rides on the
        // view's tag so recycled rows reuse it.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.connection_list_item,parent,false);
            ConnectionViewHolder connectionViewHolder = new ConnectionViewHolder(convertView);
            convertView.setTag(connectionViewHolder);
        }
        ConnectionViewHolder holder = (ConnectionViewHolder) convertView.getTag();
        if(holder.statusIconView==null){
            holder.statusIconView = (FontAwesomeText) holder.itemView.findViewById(R.id.server_status);
        }
        FontAwesomeText serverStatus = holder.statusIconView;
        // A fresh listener tied to this adapter is attached on every bind and replaces the
        // previous one.
        serverStatus.setOnLongClickListener(new ConnectionLongClickListener(this));

        if(holder.statusTextView==null){
            holder.statusTextView = (TextView) holder.itemView.findViewById(R.id.StatusTextView);
        }
        TextView textView = holder.statusTextView;

        if(holder.statusHintView ==null){
            holder.statusHintView = (TextView) holder.itemView.findViewById(R.id.StatusHintView);
        }
        TextView statusHintView = holder.statusHintView;

        MqttConnection mqttConnection = mMqttConnectionManager.getConnections().get(index);
        // Defaults to 5 ("unknown") when the connection is null; in that case the URI text is not
        // set, so a recycled row keeps its old text.
        int status = 5;
        if(mqttConnection!=null){
            textView.setText(mqttConnection.serverUri);
            status = mqttConnection.status;
        }
        // 0 shows the warning colour, 1 the success colour, and 2 to 5 the danger colour. A status
        // outside 0 to 5 matches no case, so the row keeps the colour and hint from its previous
        // use.
        switch (status){
            case 0:
                serverStatus.setTextColor(ContextCompat.getColor(context,R.color.bbutton_warning));
                statusHintView.setText("connecting");
                break;
            case 1:
                serverStatus.setTextColor(ContextCompat.getColor(context,R.color.bbutton_success));
                statusHintView.setText("connected");
                break;
            case 2:
                serverStatus.setTextColor(ContextCompat.getColor(context,R.color.bbutton_danger));
                statusHintView.setText("disconnecting");
                break;
            case 3:
                serverStatus.setTextColor(ContextCompat.getColor(context,R.color.bbutton_danger));
                statusHintView.setText("diconnected");
                break;
            case 4:
                serverStatus.setTextColor(ContextCompat.getColor(context,R.color.bbutton_danger));
                statusHintView.setText("error");
                break;
            case 5:
                serverStatus.setTextColor(ContextCompat.getColor(context,R.color.bbutton_danger));
                statusHintView.setText("unknown");
                break;
        }
        return convertView;
    }

    public void removeItem(int index){
        // The object is read before remove(index) because removing shifts the later items, and the
        // same object is then passed to the manager.
        MqttConnection connectionToRemove = mMqttConnectionManager.getConnections().get(index);
        mMqttConnectionManager.getConnections().remove(index);
        mMqttConnectionManager.removeConnection(connectionToRemove);
    }

    /**
     * Removes by identity or equality rather than by position, then tells the manager.
     */
    public void removeItem(MqttConnection connectionToRemove) {
        mMqttConnectionManager.getConnections().remove(connectionToRemove);
        mMqttConnectionManager.removeConnection(connectionToRemove);
    }
}
