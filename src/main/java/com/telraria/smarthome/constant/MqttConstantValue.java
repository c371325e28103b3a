/*
 * Default server hosts and MQTT client settings. Production and test each have manage, backup
 * manage, STUN and work entries, and in both sets the STUN host equals the manage host.
 */
package com.telraria.smarthome.constant;

public class MqttConstantValue
{
    
    public static final String DEFAULT_MANAGE_SERVER_URI = "manage.example";
    
    public static final String DEFAULT_BACKUP_MANAGE_SERVER_URI = "backup.example";
    
    public static final String DEFAULT_STUN_SERVER_URI = "manage.example";
    
    public static final String DEFAULT_WORK_SERVER_URI = "203.0.113.10";
    
    public static final String DEFAULT_TEST_MANAGE_SERVER_URI = "test.example";
    
    public static final String DEFAULT_TEST_BACKUP_MANAGE_SERVER_URI = "testbackup.example";
    
    public static final String DEFAULT_TEST_STUN_SERVER_URI = "test.example";
    
    public static final String DEFAULT_TEST_WORK_SERVER_URI = "203.0.113.20";
    
    public static final int config_defaultKeepAlive = 90;
    
    public static final int config_defaultTimeOut = 1000;
    
    /**
     * 1883 is the standard port for unencrypted MQTT.
     */
    public static final int config_defaultPort = 1883;
    
    /**
     * QoS 0 is at-most-once delivery, so the broker neither acknowledges nor resends messages.
     */
    public static final int DEFAULT_QOS = 0;
    
}
