package com.elvovik.peoplbrain.player.libraries.offline.synchronization;

import com.elvovik.peoplbrain.model.PeoplbrainObject;

/**
 * Tâche déclenchant la synchronisation des HowTo hors ligne
 */
public class SynchronizeOffline extends PeoplbrainObject {
}
