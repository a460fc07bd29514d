package com.seldelix.nimgame;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Only the first 1, 3, 5 and 7 columns of each row hold buttons. The other slots stay null,
     * which is why every full 7-column loop checks for null.
     */
    Button[][] nims = new Button[4][7]; //matrice dei nim corrispondente alle immagini sull'interfaccia
                                        //Sulle righe vi sono le pile, sulle colonne il contenuto della pila
    int[] nimRiga = new int[4];         //numero di nim ancora presenti su ogni riga
    int modalita;                       //0:giocatore contro il PC 1:2 giocatori
    int contatoreNim;
    int giocatore;                      //1: giocatore 1 o pc  2: giocatore 2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        nims[0][0] = findViewById(R.id.btn1_1);

        nims[1][0] = findViewById(R.id.btn2_1);
        nims[1][1] = findViewById(R.id.btn2_2);
        nims[1][2] = findViewById(R.id.btn2_3);

        nims[2][0] = findViewById(R.id.btn3_1);
        nims[2][1] = findViewById(R.id.btn3_2);
        nims[2][2] = findViewById(R.id.btn3_3);
        nims[2][3] = findViewById(R.id.btn3_4);
        nims[2][4] = findViewById(R.id.btn3_5);

        nims[3][0] = findViewById(R.id.btn4_1);
        nims[3][1] = findViewById(R.id.btn4_2);
        nims[3][2] = findViewById(R.id.btn4_3);
        nims[3][3] = findViewById(R.id.btn4_4);
        nims[3][4] = findViewById(R.id.btn4_5);
        nims[3][5] = findViewById(R.id.btn4_6);
        nims[3][6] = findViewById(R.id.btn4_7);

        creaNim();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public void onPCGameClick(View view){
        creaNim();
        abilitaGioco();
        Button btn = findViewById(R.id.btnMove);
        // Enabled at once so the PC can make the first move.
        btn.setEnabled(true);
        btn.setText(getString(R.string.pcMove));

        modalita = 0;
    }


    public void on2PGameClick(View view){
        creaNim();
        abilitaGioco();
        Button btn = findViewById(R.id.btnMove);
        // Stays disabled until a player removes at least one nim, which onNimClick then enables.
        btn.setEnabled(false);
        btn.setText(getString(R.string.p2Move));

        modalita = 1;
    }


    public void abilitaGioco(){
        for(int i = 0; i < 4; i++){
            for(int j = 0; j < 7; j++){
                if(nims[i][j] != null){
                    nims[i][j].setEnabled(true);
                    nims[i][j].setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public void creaNim(){
        findViewById(R.id.btnMove).setEnabled(false);
        giocatore = 1;
        // 16 is 1+3+5+7, the total that creaNim lays out.
        contatoreNim = 16;
        int elementi = 1;
        for(int i = 0; i < 4; i++){

            nimRiga[i] = elementi;
            for(int j = 0; j < elementi; j++){
                nims[i][j].setVisibility(View.VISIBLE);
                // The nims stay disabled until a game mode is chosen. victory() relies on this
                // too, so after a game ends the board cannot be played until a mode is picked
                // again.
                nims[i][j].setEnabled(false);
            }
            elementi = elementi + 2;
        }
    }


    public void onMoveClick(View view){     //bottone che rappresenta la mossa di PC o di un altro giocatore a seconda della modalità
        Button btn = (Button) view;
        btn.setEnabled(false);

        switch(modalita){

            case 0: {

                giocatore = 1;
                Random rand = new Random(System.currentTimeMillis());     //generatore di numeri pseudocasuali con seme dato dall'ora corrente

                // The PC never takes the last nim: with one left it concedes here, and the other
                // branches always leave at least one.
                if(contatoreNim == 1){      //mossa vincente se resta un solo nim
                    victory(1);
                    break;
                }
                else
                    if(righeUno() + righeZero() >= 3 && max() != 1) {      //se vi sono almeno tre righe di lunghezza al massimo 1 +
                        if((righeUno()) %2 == 1){                          //un numero variabile di righe di lunghezza maggiore di 1
                            for(int i =0; i < 4; i++){                     //se il numero di righe con un solo elemento è dispari
                                if(nimRiga[i] > 1){                        //si svuotano tutte le righe con più di un elemento
                                    for(int j = 0; j < 7; j++){
                                        delete(i, j);
                                    }
                                }
                            }
                        }else{
                            for(int i =0; i < 4; i++){                     //se il numero di righe con un solo elemento è pari
                                if(nimRiga[i] > 1){                        //si lascia un solo elemento in ogni riga maggiore di 1
                                    for(int j = 0; j < 7 && nimRiga[i] > 1; j++){
                                        delete(i, j);
                                    }
                                }
                            }
                        }
                        sblocca();
                        break;
                    }
                    else           //altrimenti:
                    if((nimRiga[0] ^ nimRiga[1] ^ nimRiga[2] ^ nimRiga[3]) > 0){

                        int[] soluzioni = new int[4];
                        int[] nimRigaTemp = {nimRiga[0] , nimRiga[1], nimRiga[2], nimRiga[3]};

                        for(int i = 0; i < 4; i++){
                            while(nimRigaTemp[i] > 0){
                                nimRigaTemp[i]--;
                                // Checks every count this pile could shrink to and keeps the
                                // amount that zeroes the XOR. For piles 1,3,5,6 (XOR 1) each of
                                // the first three piles gets 1 and the last gets 0, since 6 is
                                // below the needed 7.
                                if((nimRigaTemp[0] ^ nimRigaTemp[1] ^ nimRigaTemp[2] ^ nimRigaTemp[3]) == 0){      //individua tutte le possibili mosse
                                    soluzioni[i] = nimRiga[i] - nimRigaTemp[i];                                     //che lasciano l'avversario nimbalanced
                                }                                                   //cioè con xor delle pile uguale a 0
                            }
                            // Restoring the pile lets the next pile be tested against the real
                            // counts.
                            nimRigaTemp[i] = nimRiga[i];    //posso riutilizzare l'array temporaneo senza perdere i nim realmente rimasti
                        }   //ora mi salvo le mosse necessarie a lasciare l'avversario nimbalanced da ciascuna pila

                        int i;
                        // A nonzero XOR always leaves at least one pile with a nonzero entry in
                        // soluzioni, so this loop ends.
                        do {
                            i = rand.nextInt(4);           //seleziona a caso una pila tra quelle potenzialmente vincenti
                        }while (soluzioni[i] == 0);

                        do {
                            // Columns are drawn at random and delete() refuses empty slots and
                            // removed nims, so the loop retries until the required number have
                            // gone from pile i. Only the count per pile matters, not which buttons
                            // vanish.
                            if(delete(i, rand.nextInt(7))){         //e si rende la situazione nimbalanced dal punto di vista dell'avversario
                                soluzioni[i]--;                     //rimuovendo il numero di nim predeterminato
                            }
                        } while(soluzioni[i] > 0);

                    }
                    else{   //se lo xor delle pile è già 0 si rimuove un nim a caso
                        int i;
                        do{
                            i = rand.nextInt(4);
                        }while(nimRiga[i] == 0);
                        int j;
                        do{
                            j = rand.nextInt(7);
                        }while(!delete(i, j));
                    }
                sblocca();
                break;
            }

            case 1:
                // This swaps the label and stores in giocatore the player who just passed the
                // turn. If the next mover takes the last nim, that player wins.
                if(btn.getText().toString().equals(getString(R.string.p1Move))){
                    btn.setText(getString(R.string.p2Move));
                    giocatore = 2;
                }
                else {
                    btn.setText(getString(R.string.p1Move));
                    giocatore = 1;
                }
                sblocca();
                break;

            default:
                break;

        }
    }


    public void onNimClick(View view){  //gestisce l'abilitazione/esabilitazione dei bottoni e la rimozione del nim
        if(modalita == 0){
            findViewById(R.id.btnMove).setEnabled(true);
            giocatore = 0;
        }
        else {
            findViewById(R.id.btnMove).setEnabled(true);
        }

        String tag = view.getTag().toString();
        for(int i = 0; i < 4; i++){
            // Only the first character of the tag is read, as the 1-based pile number. For a tag
            // starting with '3' the index is 2. Blocking the other piles keeps a turn within one
            // pile.
            if(i != Integer.parseInt(String.valueOf(tag.charAt(0))) - 1)
                blocca(i);          //blocca tutti i nim non appartenenti alla pila su cui si è premuto
        }
        nimRiga[Integer.parseInt(String.valueOf(tag.charAt(0))) - 1]--;
        view.setVisibility(View.INVISIBLE);
        contatoreNim--;
        if(contatoreNim == 0){
            // giocatore holds who wins if the current mover empties the board, because whoever
            // takes the last nim loses. In mode 0 a human click sets it to 0, which gives "You
            // Lost!".
            victory(giocatore);
        }
    }


    public void blocca(int riga){   //disattiva tutti i nim appartenenti alla riga identificata
        for(int i = 0; i < 7; i++){
            if(nims[riga][i] != null){
                nims[riga][i].setEnabled(false);
            }
        }
    }


    public void sblocca(){      //riabilita tutti i nim
        for(int i = 0; i < 4; i++){
            for (int j = 0; j < 7; j++){
                if(nims[i][j] != null) {
                    nims[i][j].setEnabled(true);
                }
            }
        }
    }


    public void victory(int who){   //Crea un messaggio d'alert e ricomincia un nuovo gioco
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String messaggio;

        if(who == 1)
            messaggio = "Player 1 Won!";
        else
            if(who == 2)
                messaggio = "Player 2 Won!";
            else
                messaggio = "You Lost!";

        builder.setMessage(messaggio);
        AlertDialog winner = builder.create();
        // The board is reset before the dialog is shown, so the message appears over a fresh
        // board.
        creaNim();
        winner.show();
    }


    public boolean delete(int i, int j){  //rimuove un nim

        // Null slots and nims already hidden both return false, and the counters are updated only
        // on success.
        boolean ok = false;             //ok a false indica a una funzione chiamante di richiedere delle coordinate diverse

        if(nims[i][j] != null && nims[i][j].getVisibility() == View.VISIBLE) {
            nims[i][j].setVisibility(View.INVISIBLE);
            contatoreNim--;
            nimRiga[i]--;
            ok = true;
        }
        return ok;
    }


    public int righeZero(){
        int contatore = 0;
        for(int i = 0; i < 4; i++){
            if(nimRiga[i] == 0)
                contatore++;
        }
        return contatore;
    }


    public int righeUno(){
        int contatore = 0;
        for(int i =0; i < 4; i++){
            if(nimRiga[i] == 1)
                contatore++;
        }
        return contatore;
    }


    public int max(){       //restituisce il massimo numero di nim ancora presenti in una pila al tempo t
        int massimo = 0;
        for(int i = 0; i < 4; i++){
            if(nimRiga[i] > massimo)
                massimo = nimRiga[i];
        }
        return massimo;
    }

    public void onHelpClick(MenuItem item){     //mostra regole e istruzioni
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String testo = "REGOLE DEL GIOCO:\n";
        testo = testo + "Si parte con una serie di pile contenenti un certo numero di elementi.\n4 pile di rispettivamente 1, 3, 5, e 7 elementi.\n";
        testo = testo + "I giocatori, a turno, tolgono da una qualsiasi pila un numero d'elementi a piacere, da uno a tutti.\n";
        testo = testo + "Perde chi toglie l'ultimo elemento presente sul campo di gara. Non è possibile passare (saltare la mossa).\n\n";
        testo = testo + "ISTRUZIONI APPLICAZIONI:\n";
        testo = testo + "Si prema su \"P1 vs PC\" per giocare contro il PC.\n\"P1 vs P2\" abilita il gioco a due giocatori.\n";
        testo = testo + "Premere gli elementi appartenenti ad un'unica pila che si desidera eliminare.\n";
        testo = testo + "Una volta tolto almeno un elemento sarà possibile passare il turno con apposito pulsante \"PC MOVE\" / \"P1 MOVE\" / \"P2 MOVE\"\n";
        testo = testo + "È possibile lasciare al PC la prima mossa premdendo \"PC move\"ad inizio partita.";
        builder.setMessage(testo);
        AlertDialog help = builder.create();
        help.show();
    }
}
