/*
 * Keeps an ordered list of host strings and, on a background run, tries them from the front until
 * one connects, moving each failed host to the back. The list starts from prm and is reordered by
 * a saved copy, by addHosts and by setHost. It is saved after every run under key GG in an
 * ObjectStore named by the suffix. A host that connects stays first, so the next run tries it
 * first.
 */
package Platform.socket;

import Platform.storage.ObjectStore;

import app.message.ObjectList;
import app.message.value.JsonData;

import java.util.Vector;

// Соединение с указанием списка серверов отказоустойчивости
public final class FailoverConnection extends SocketConnection
{

    private final Vector hosts = new Vector();	// порядок перебора серверов
    private final String[] prm;
    private final ObjectStore store;	// сохранение refs

    public FailoverConnection(char suffix, String[] prm)
    {
        this.prm = prm;
        store = new ObjectStore("CONN1" + suffix);
        if (prm == null)
        {
            throw new IllegalArgumentException("prm==null");
        }
        if (prm.length <= 0)
        {
            throw new IllegalArgumentException("prm.length<1");
        }


        // The prm order is laid down first, then any saved order is moved ahead of it.
        resetHosts();
        restoreHosts();
    }

    private void restoreHosts()	// автоматически восстановить перечень
    {
        synchronized (hosts)
        {
            ObjectList gr = (ObjectList) store.load("GG");
            if (gr != null)
            {
                // Walking backwards and inserting each host at the front keeps the saved order;
                // saved [B,C] over [A,B] gives [B,C,A].
                for (int i = gr.size() - 1; i >= 0; --i)
                {
                    String host = gr.getStringAt(i);	// запомненный приоритет
                    if (hosts.contains(host))
                    {
                        hosts.removeElement(host);
                    }
                    hosts.insertElementAt(host, 0);
                }
            }
        }
    }

    public final void addHosts(ObjectList gr)
    {
        if (gr == null)
        {
            throw new IllegalArgumentException("gr==null");
        }

        // Uses the same backward front insertion as restoreHosts, so the new list ends up first in
        // its own order; a bad entry throws after the earlier ones were already moved.
        for (int i = gr.size() - 1; i >= 0; --i)
        {
            String host = null;
            try
            {
                host = gr.getStringAt(i);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("gr[i]==Exception");
            }
            if (host == null)
            {
                throw new IllegalArgumentException("gr[i]==null");
            }
            if (hosts.contains(host))
            {
                hosts.removeElement(host);
            }
            hosts.insertElementAt(host, 0);
        }
    }

    @Override
    public final void setHost(String host)
    {
        if (hosts.contains(host))
        {
            // If the host is already first, nothing is reordered and the live connection is kept.
            if (hosts.firstElement().equals(host))
            {
                return;	// первый по счёту
            }
            hosts.removeElement(host);
        }


        hosts.insertElementAt(host, 0);	// новый в начале списка
        // Drops the current socket so the next connect tries this host first.
        disconnect();	// освободить текущее
    }

    public final void resetHosts()	// сброс на переданные prm
    {
        hosts.clear();
        for (int i = 0; i < prm.length; ++i)
        {
            // A null entry throws after the entries before it were added.
            if (prm[i] == null)
            {
                throw new IllegalArgumentException("prm[i]==null");
            }
            hosts.addElement(prm[i]);
        }
    }

    public final void saveHosts()	// сохранение порядка серверов
    {
        synchronized (hosts)
        {
            ObjectList gr = new ObjectList();
            for (int i = 0; i < hosts.size(); ++i)
            {
                gr.add(new JsonData((String) hosts.elementAt(i)));
            }
            store.save("GG", gr);
        }
    }

    @Override
    public final void run()	// фактически подключение
    {
        try
        {
            disconnect();

            // Other threads calling disconnect wait on lock until the whole attempt sequence below
            // finishes.
            synchronized (lock)
            {
                ConnectTask bestTask = null;

                // One attempt per host. Each attempt takes the current first host, and the block
                // below rotates it, so e.g. [A,B,C] with A failing and B connecting ends as
                // [B,C,A].
                for (int i = 0; i < hosts.size(); ++i)
                {
                    ConnectTask task = null;
                    try
                    {
                        task = new ConnectTask(this, (String) hosts.firstElement());
                        do
                        {
                            Thread.sleep(10);
                        }			// долгий процесс установки соединения
                        while (task.connecting);


                        if (!task.failed)
                        {
                            bestTask = task;
                            // Leaving before the rotation keeps the connected host first.
                            break;	// успех с текущими данными
                        }
                        else
                        {
                            try
                            {
                                // Closes any socket the failed task left in this object's fields.
                                disconnect();
                                bestTask = null;	// сброс
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                bestTask = null;
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        if (task != null)
                        {
                            // An interrupt or other error while waiting keeps the task, whose
                            // failed flag is reported unless a later attempt replaces it.
                            bestTask = task;
                        }
                    }


                    {
                        Object host = hosts.firstElement();
                        hosts.removeElementAt(0);	// в конец списка
                        hosts.addElement(host);
                    }
                }


                if (bestTask != null)
                {
                    failed = bestTask.failed;
                }
                else
                {
                    // No host connected; after one full rotation the list is back in its starting
                    // order.
                    failed = true;
                }


                saveHosts();
            }
        }
        catch (Exception e) {e.printStackTrace();}
        finally
        {
            // Cleared so connect can start another run.
            thread = null;
        }
    }

    @Override
    public final String toString()
    {
        return "CLASS{97}";
    }
}
