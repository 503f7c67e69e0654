/*
 * Serves a form's data chooser with Polish place names that start with the text the user typed,
 * one page at a time. getDataChooserResult scans the fixed static name array and keeps every entry
 * whose start equals the criterion "miejsce_docelowe". It wraps each match in a one-key map,
 * records the full match count in the instance field size and returns only the requested slice.
 * getDataChooserResultSize returns that stored count, so it is only meaningful after
 * getDataChooserResult has run on the same instance. The array is shared by all instances, while
 * each instance keeps its own count.
 */
package com.valdador.pwfl.client.util.extension.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A DataChooser whose rows come from the in-memory array rather than any external source. Paging
 * uses an instance field, so the same object must answer the rows call and the following count
 * call.
 */
public class GetCities implements DataChooser {
	
    private static String[] cities = {"Aleksandrów Kujawski","Aleksandrów Łódzki","Andrespol","Andrychów",
    		"Augustów","Babice","Babimost","Banie","Baranowo","Baranów Sandomierski","Barcin","Barczewo",
    		"Bardo","Barkowo","Barlinek","Bartnica","Bartoszyce","Barwice","Ba\u017cany","Bedo\u0144 Przykościelny"
    		,"Benice","Bezrzecze","Be\u0142chatów","Be\u0142k","Be\u0142\u017cyce","Biadacz",
    		"Biadki","Bia\u0142a","Bia\u0142a Piska","Bia\u0142a Podlaska","Bia\u0142a Rawska","Bia\u0142e Błoto","Bia\u0142k\u00f3w",
    		"Bia\u0142obrzegi","Bia\u0142ogard","Bia\u0142owie\u017ca","Bia\u0142o\u015bliwie","Bia\u0142y Bór","Bia\u0142ystok",
    		"Biecz","Bieczyno","Bielany Wroc\u0142awskie","Bielawa","Bielice","Bielikowo",
    		"Bielsk Podlaski","Bielsko-Bia\u0142a","Bierkowice","Bierut\u00f3w","Bieru\u0144","Bierzyce",
    		"Biestrzyk\u00f3w","Bie\u0144kowice","Bie\u017cu\u0144","Biskupice Podg\u00f3rne","Biskupiec","Bisztynek","Bi\u0142goraj",
    		"Blachownia","Blizne Jasi\u0144skiego","Blizne \u0141aszczy\u0144skiego","Bobolice",
    		"Bobosz\u00f3w","Bobrowniki","Bochnia","Bodzentyn","Bogacica","Bogacka Szklarnia","Bogatynia",
    		"Bogdaszowice","Bogdańczowice","Boguchwa\u0142a","Boguszyce","Bogusz\u00f3w-Gorce","Bogus\u0142awice","Bojanowo",
    		"Boles\u0142aw","Boles\u0142awiec","Bolk\u00f3w","Bolszewo","Borch\u00f3wka","Borek Wielkopolski","Borki",
    		"Borkowice","Borne Sulinowo","Borowa","Borowina","Boruszowice","Bor\u00f3wiec","Bor\u00f3wno","Bo\u017cacin","Bo\u017ck\u00f3w",
    		"Bralin","Braniewo","Bra\u0144sk","Brodnica","Brojce","Brok","Bronisin Dworski","Bron\u00f3w","Brusiek","Brusy",
    		"Brwin\u00f3w","Brynica","Brzeg","Brzeg Dolny","Brzesko","Brzeszcze","Brzezia \u0141\u0105ka","Brzezinka",
    		"Brzeziny","Brze\u015b\u0107 Kujawski","Brze\u017ace","Brze\u017ace","Brze\u017anica Nowa","Brzoz\u00f3w","Br\u00f3jce",
    		"Budzistowo","Buk","Bukowiec","Bukowina","Bukowina Tatrza\u0144ska","Bukowno","Buk\u00f3w","Busko-Zdr\u00f3j",
    		"Bychawa","Bycina","Byczyna","Bydgoszcz","Bydlin","Byk\u00f3w","Bystra \u015al\u0105ska","Bystre",
    		"Bystrzyca K\u0142odzka","Byszewy","Bytom","Bytom Odrza\u0144ski","Byt\u00f3w","B\u0105k\u00f3w","B\u0119dzin","B\u0142aszki",
    		"B\u0142a\u017cowa","B\u0142onie","Cedynia","Cerkwica","Cesarzowice","Cha\u0142upki","Cha\u0142upy","Chech\u0142o","Che\u0142m",
    		"Che\u0142mek","Che\u0142mno","Che\u0142msko \u015al\u0105skie","Che\u0142m\u017ca","Che\u0142st\u00f3w","Che\u0142st\u00f3wek","Chmielnik",
    		"Chmielno","Chmielowice","Chocian\u00f3w","Chociesz\u00f3w","Chociwel","Chodecz","Chodzie\u017c","Chojna","Chojnice","Chojn\u00f3w",
    		"Chom\u0119towo","Choroszcz","Chorzele","Chorz\u00f3w","Choszczno","Chrzan\u00f3w","Chrz\u0105stawa Ma\u0142a","Chrz\u0105stawa Wielka",
    		"Chr\u00f3\u015bcina","Chud\u00f3w","Chwaliszew","Chwaszczyno","Chylice","Chyliczki","Ch\u0119ciny","Ch\u0142opy","Ciechanowiec",
    		"Ciechan\u00f3w","Ciechocinek","Cieszan\u00f3w","Cieszowa","Cieszyce","Cieszyn","Cie\u0107mierz","Cie\u015ble","Cie\u015blin",
    		"Ci\u0119\u017ckowice","Cybinka","Czaplinek","Czark\u00f3w","Czarna Bia\u0142ostocka","Czarna Woda","Czarne","Czarnk\u00f3w","Czarnow\u0105sy",
    		"Czarny Bór","Czarn\u00f3w","Czch\u00f3w","Czechowice-Dziedzice","Czelad\u017a","Czempi\u0144","Czernica","Czerniejewo","Czersk",
    		"Czerwie\u0144czyce","Czerwie\u0144sk","Czerwionka-Leszczyny","Czerwi\u0144sk nad Wis\u0142\u0105","Czer\u0144czyce","Czesz\u00f3w","Czy\u017ceminek",
    		"Cz\u0119stochowa","Cz\u0142opa","Cz\u0142uch\u00f3w","Daleszyce","Dalik\u00f3w","Dargos\u0142aw","Dar\u0142owo","Dar\u017cewo","Debrzno",
    		"Dobczyce","Dobiegniew","Dobra","Dobre Miasto","Dobrodzie\u0144","Dobroszyce","Dobrosz\u00f3w Ole\u015bnicki","Dobrzany","Dobrze\u0144",
    		"Dobrze\u0144 Ma\u0142y","Dobrze\u0144 Wielki","Dobrzyca","Dobrzykowice","Dobrzy\u0144 nad Wis\u0142\u0105","Dolice","Dolnik",
    		"Dolsk","Domaszczyn","Domaszk\u00f3w","Domas\u0142aw","Domas\u0142awice","Drawno","Drawsko Pomorskie",
    		"Drezdenko","Drobin","Drogoszowice","Drohiczyn","Droszk\u00f3w","Dro\u017cdzi\u0119cin","Drzazgi","Drzewica","Drzonk\u00f3w","Dr\u0105g\u00f3w",
    		"Duchnice","Dukla","Duszniki-Zdr\u00f3j","Dworki","Dworszowice Ko\u015bcielne","Dylew","Dyn\u00f3w","Dzia\u0142dowo","Dzia\u0142oszyce",
    		"Dzia\u0142oszyn","Dziekan\u00f3w Le\u015bny","Dziekan\u00f3w Polski","Dzierzgo\u0144","Dzier\u017coni\u00f3w","Dziewkowice","Dzikowiec","Dziwn\u00f3w",
    		"Dziwn\u00f3wek","D\u0105bie","D\u0105bki","D\u0105browa","D\u0105browa Bia\u0142ostocka","D\u0105browa G\u00f3rnicza","D\u0105browa Tarnowska",
    		"D\u0119bica","D\u0119bienko","D\u0119bki","D\u0119blin","D\u0119bno","D\u0119bog\u00f3rze","D\u0119bog\u00f3rze Wybudowanie",
    		"D\u0142ugopole G\u00f3rne","D\u0142ugopole-Zdr\u00f3j","D\u0142ugo\u0142\u0119ka","D\u017awirzyno","Elbl\u0105g","E\u0142k","Felicjan\u00f3w",
    		"Folwark","Frampol","Frombork","Gajk\u00f3w","Gajnik","Garb\u00f3w","Garwolin","Gda\u0144sk","Gdynia","Giera\u0142towice",
    		"Gi\u017cycko","Glinojeck","Gniechowice","Gniew","Gniewkowo","Gniezno","Gocza\u0142kowice-Zdr\u00f3j",
    		"Godzieszowa","Gogolin","Gogo\u0142owa","Golasowice","Golczewo","Golczowice","Goleni\u00f3w","Golina",
    		"Golub-Dobrzy\u0144","Goni\u0105dz","Gorlice","Gorzan\u00f3w","Gorzes\u0142aw","Gorzuch\u00f3w","Gorzupia","Gorz\u00f3w Wielkopolski",
    		"Gorz\u00f3w \u015al\u0105ski","Gospodarz","Gostynin","Gosty\u0144","Goszcz","Goszczyno","Gos\u0142aw","Gos\u0142awice",
    		"Gotart\u00f3w","Gowor\u00f3w","Gozdnica","Go\u0142aszyn","Go\u0142a\u0144cz","Go\u0142a\u0144cz Pomorska","Go\u0142dap","Go\u0142uch\u00f3w","Grabina",
    		"Grabowno Ma\u0142e","Grabowno Wielkie","Grab\u00f3w nad Prosn\u0105","Grab\u00f3wka","Grajewo","Groblice","Grodk\u00f3w",
    		"Grodzisk Mazowiecki","Grodzisk Wielkopolski","Grodzisz\u00f3w","Gromiec","Grudzi\u0105dz","Gryb\u00f3w","Gryfice","Gryfino",
    		"Gryf\u00f3w \u015al\u0105ski","Grzybowo","Grzymk\u00f3w","Grz\u0119dy","Grz\u0119dy G\u00f3rne","Gr\u00f3jec","Gubin","G\u00f3ra","G\u00f3ra Kalwaria",
    		"G\u00f3rki","G\u00f3rki Du\u017ce","G\u00f3rki Ma\u0142e","G\u00f3rowo I\u0142aweckie","G\u00f3rzno","G\u0105bin","G\u0105dki","G\u0105d\u00f3w",
    		"G\u0142og\u00f3w","G\u0142og\u00f3w Ma\u0142opolski","G\u0142og\u00f3wek","G\u0142oska","G\u0142owno","G\u0142ubczyce","G\u0142uchowo",
    		"G\u0142ucho\u0142azy","G\u0142uch\u00f3w","G\u0142uszyca","Hajn\u00f3wka","Halin\u00f3w","Hel","Henryk\u00f3w","Horn\u00f3wek","Hrubiesz\u00f3w",
    		"Ignatki","Imielin","Inowroc\u0142aw","Iwiny","Iwonicz-Zdr\u00f3j","Izabelin","Izabelin Dziekan\u00f3wek","Izbica Kujawska",
    		"Izbicko","I\u0142awa","I\u0142owa","I\u0142\u017ca","I\u0144sko","Jab\u0142onna","Jab\u0142onowo Pomorskie","Jaczk\u00f3w",
    		"Janikowo","Jankowice","Jankowo Gda\u0144skie","Janowa G\u00f3ra","Janowce Rybnickie","Janowice Wielkie","Janowiec Wielkopolski",
    		"Jantar","Januszkowice","Jan\u00f3w Lubelski","Jan\u00f3wka","Jarocin","Jaromirowice","Jaroszowiec","Jaros\u0142aw","Jaros\u0142awiec",
    		"Jasie\u0144","Jastarnia","Jastrowie","Jastrz\u0119bia G\u00f3ra","Jastrz\u0119bie","Jastrz\u0119bie Zdr\u00f3j","Jastrz\u0119bie Zdr\u00f3j",
    		"Jaszkotle","Jaszkowa Dolna","Jaszkowa G\u00f3rna","Jaszk\u00f3wka","Jaszowice","Jas\u0142o","Jawiszowice","Jawor","Jaworowa",
    		"Jaworze","Jaworzno","Jaworzyna \u015al\u0105ska","Jedlicze","Jedlina-Zdr\u00f3j","Jedli\u0144sk","Jedwabne","Jelcz-Laskowice",
    		"Jelenia G\u00f3ra","Jelenia G\u00f3ra","Jeleni\u00f3w","Jelonek","Jemielna","Jemielnica","Jenkowice","Jeszkowice","Jeziorany",
    		"Je\u017c\u00f3w Sudecki","Jordan\u00f3w","Jug\u00f3w","Julian\u00f3w","Jurata","Jurczyce","Justyn\u00f3w","Jutrosin","Jutroszew",
    		"J\u00f3zefos\u0142aw","J\u00f3zef\u00f3w","J\u00f3zef\u00f3w","J\u0119drzej\u00f3w","J\u0119drzych\u00f3w","Kalety","Kalisz","Kalisz Pomorski",
    		"Kalwaria Zebrzydowska","Kamienica","Kamieniec","Kamieniec Wroc\u0142awski","Kamieniec Z\u0105bkowicki","Kamienna G\u00f3ra","Kamie\u0144",
    		"Kamie\u0144 Kraje\u0144ski","Kamie\u0144 Pomorski","Kamie\u0144sk","Kamie\u0144szczyzna","Kamionna","Kamyk","Kanie","Karczew","Kargowa",
    		"Karlino","Karnice","Karpacz","Karpicko","Karpniki","Kartuzy","Karwia","Karwiniec","Kar\u0142\u00f3w","Kazimierz Dolny","Kazimierza Wielka",
    		"Ka\u0142uszyn","Ka\u0144czuga","Kcynia","Kielce","Kietrz","Kie\u0142cz\u00f3w","Kie\u0142cz\u00f3wek","Kie\u0142pin","Kie\u0142pino","Kijowice",
    		"Kilian\u00f3w","Kisielice","Klaudyn","Kleczew","Kleosin","Klepacze","Kleszczele","Kletno","Kluczbork","Klucze","Knur\u00f3w","Knyszyn",
    		"Kobierno","Kobierzyce","Kobi\u00f3r","Kobyla","Kobylice","Kobylin","Koby\u0142ka","Kock","Kokoszkowy","Kolbark","Kolbudy","Kolbuszowa",
    		"Kolno","Kolonia Dzikowiec","Kolonia D\u0105browa","Kolonia Nowa Wie\u015b","Kolonia Opacz","Kolonowskie","Kolsko","Koluszki",
    		"Komor\u00f3w","Komprachcice","Koniecpol","Konin","Konrad\u00f3w","Konstancin-Jeziorna","Konstantyn\u00f3w \u0141\u00f3dzki",
    		"Koprzywnica","Korfant\u00f3w","Koronowo","Korsze","Kosewko","Kostrzyn","Kostrzyn nad Odr\u0105","Koszalin","Koszyn","Kosz\u0119cin","Kos\u00f3w Lacki",
    		"Kotliny","Kotowice","Kot\u00f3rz Ma\u0142y","Kot\u00f3rz Wielki","Kowal","Kowalewo Pomorskie","Kowary","Kozieg\u0142owy","Kozielice",
    		"Kozienice","Koz\u0142\u00f3w","Koz\u0142\u00f3w","Ko\u0142o","Ko\u0142obrzeg","Ko\u0144skie","Ko\u015bcian","Ko\u015bcielisko","Ko\u015bcierzyna",
    		"Ko\u017amin Wielkopolski","Ko\u017cuch\u00f3w","Krajan\u00f3w","Krajenka","Krapkowice","Krasnobr\u00f3d","Krasnystaw","Kraszew","Kra\u015bnik",
    		"Kretomino","Krobia","Krobielowice","Kroczyce","Krokowa","Krosno","Krosno","Krosno Odrza\u0144skie","Krosnowice","Krotoszyn",
    		"Kro\u015bcienko nad Dunajcem","Kro\u015bniewice","Kruszowice","Kruszwica","Kruszyna","Krusz\u00f3w","Krynica Morska","Krynica-Zdr\u00f3j",
    		"Krzanowice","Krzeczyn","Krzepice","Krzept\u00f3w","Krzeszowice","Krzyk\u00f3w","Krzywiec","Krzywizna","Krzywi\u0144","Krzywop\u0142oty",
    		"Krzy\u017c Wielkopolski","Krzy\u017canowice","Krzy\u017canowice","Krzy\u017cowice","Krzy\u017cowice","Krz\u00f3w","Kr\u00f3likowice",
    		"Kr\u0119\u017co\u0142y","Ksawer\u00f3w","Ksi\u0105\u017c Wielkopolski","Ksi\u0105\u017cenice","Ksi\u0105\u017cenice","Ksi\u0119ginice","Ksi\u0119\u017cyno",
    		"Kudowa-Zdr\u00f3j","Kujakowice Dolne","Kujakowice G\u00f3rne","Kuni\u00f3w","Kun\u00f3w","Kup","Kurowice","Kutno","Ku\u017ania Raciborska",
    		"Ku\u017anica","Ku\u017anica","Kwa\u015bni\u00f3w Dolny","Kwa\u015bni\u00f3w G\u00f3rny","Kwidzyn","Kwiryn\u00f3w","K\u00f3rnik","K\u0105tna",
    		"K\u0105ty Rybackie","K\u0105ty Wroc\u0142awskie","K\u0119b\u0142owo","K\u0119dzierzyn-Ko\u017ale","K\u0119pa","K\u0119pa Kie\u0142pi\u0144ska",
    		"K\u0119pice","K\u0119pno","K\u0119trzyn","K\u0119ty","K\u0142ecko","K\u0142obuck","K\u0142odawa","K\u0142odzko","Lanckorona",
    		"Laski","Latchorzew","Legionowo","Legnica","Legnica","Lesko","Leszno","Leszno","Leszno","Lewice","Lewin Brzeski",
    		"Lewin K\u0142odzki","Le\u015bna","Le\u015bnica","Le\u017cajsk","Libi\u0105\u017c","Liche\u0144 Stary","Lidzbark","Lidzbark Warmi\u0144ski",
    		"Ligota","Ligota Dolna","Ligota Ma\u0142a","Ligota Polska","Ligota Wielka","Limanowa","Lipiany","Lipno","Lipsk","Lipsko",
    		"Lubacz\u00f3w","Lubart\u00f3w","Lubawa","Lubawka","Luba\u0144","Lubiat\u00f3w","Lubie\u0144 Kujawski","Lubin","Lublin","Lubliniec",
    		"Lubniewice","Lubomierz","Lubraniec","Lubsko","Lubycza Kr\u00f3lewska","Ludwikowice K\u0142odzkie","Lutogniew","Lutynia","Lw\u00f3wek",
    		"Lw\u00f3wek \u015al\u0105ski","L\u0105dek-Zdr\u00f3j","L\u0119bork","L\u0119dziny","Magdalenka","Magnice","Mak\u00f3w Mazowiecki","Mak\u00f3w Podhala\u0144ski",
    		"Malbork","Malerz\u00f3w","Marcinkowice","Margonin","Marianowo","Marki","Marklowice","Marysin","Maszewo","Mas\u0142owo","Maza\u0144cowice",
    		"Ma\u0142kinia G\u00f3rna","Ma\u0142kowice","Ma\u0142ogoszcz","Ma\u0142omice","Ma\u0142usz\u00f3w","Miasteczko \u015al\u0105skie","Miastko",
    		"Micha\u0142owice Osiedle","Miech\u00f3w","Mied\u017ano","Miejska G\u00f3rka","Mielec","Mielnik","Mielno","Mierosz\u00f3w","Mierzyn",
    		"Mieszkowice","Miko\u0142ajki","Miko\u0142\u00f3w","Miko\u0142\u00f3w","Miko\u0142\u00f3w","Mikstat","Milan\u00f3wek","Milicz",
    		"Milik\u00f3w","Minkowice","Miodary","Mirk\u00f3w","Miros\u0142awiec","Mirsk","Mi\u0119dzyb\u00f3rz","Mi\u0119dzych\u00f3d","Mi\u0119dzyg\u00f3rze",
    		"Mi\u0119dzylesie","Mi\u0119dzyrzec Podlaski","Mi\u0119dzyrzecz","Mi\u0119dzywodzie","Mi\u0119dzyzdroje","Mi\u0119kinia","Mi\u0119kowo",
    		"Mi\u0142akowo","Mi\u0142om\u0142yn","Mi\u0142os\u0142aw","Mi\u0144sk Mazowiecki","Mogielnica","Mogilno","Mogowo","Mokronos Dolny",
    		"Mokronos G\u00f3rny","Mokry Dw\u00f3r","Mordy","Mory\u0144","Morzyczyn","Mor\u0105g","Mosina","Moskwa","Mosty","Moszyce",
    		"Mo\u0144ki","Mo\u015bciska","Mrocza","Mroz\u00f3w","Mrze\u017cyno","Mr\u0105gowo","Mszana","Mszana Dolna","Mszczon\u00f3w","Murowana Go\u015blina",
    		"Murzasichle","Mur\u00f3w'","Muszyna","Mysiad\u0142o","Myszk\u00f3w","Myszyniec","Mys\u0142akowice","Mys\u0142owice","My\u015blenice","My\u015blib\u00f3rz",
    		"M\u0105koszyn","M\u0105kowarsko","M\u0119karzowice","M\u0142awa","M\u0142ynary","Nadarzyn","Nadolice Ma\u0142e","Nadolice Wielkie",
    		"Nak\u0142o","Nak\u0142o nad Noteci\u0105","Namys\u0142\u00f3w","Narol","Nasielsk","Na\u0142\u0119cz\u00f3w","Nekla","Nidzica",
    		"Nieboczowy","Nieborowice","Niechorze","Niecisz\u00f3w","Niedrzwica Du\u017ca","Niemcza","Niemir\u00f3w","Niemodlin",
    		"Niepo\u0142omice","Nieszawa","Niezdrowice","Nisko","Niwa","Nowa D\u0119ba","Nowa D\u0119ba","Nowa Iwiczna","Nowa Ligota",
    		"Nowa Morawa","Nowa Ruda","Nowa Sarzyna","Nowa S\u00f3l","Nowa Wie\u015b","Nowa Wie\u015b","Nowa Wie\u015b Goszcza\u0144ska",
    		"Nowa Wie\u015b K\u0105cka","Nowa Wie\u015b Wroc\u0142awska","Nowe","Nowe Chech\u0142o","Nowe Grocholice","Nowe Miasteczko",
    		"Nowe Miasto Lubawskie","Nowe Miasto nad Pilic\u0105","Nowe Pie\u015bcirogi","Nowe Rybienko","Nowe Skalmierzyce","Nowe Warpno",
    		"Nowica","Nowielice","Nowogard","Nowogrodziec","Nowogr\u00f3d","Nowogr\u00f3d Bobrza\u0144ski","Nowosiedlice","Nowoszyce","Nowy Bedo\u0144",
    		"Nowy Dw\u00f3r Gda\u0144ski","Nowy Dw\u00f3r Mazowiecki","Nowy Giera\u0142t\u00f3w","Nowy Korczyn","Nowy Mi\u0142k\u00f3w","Nowy Staw","Nowy S\u0105cz",
    		"Nowy S\u0105cz","Nowy Targ","Nowy Tomy\u015bl","Nowy Wi\u015bnicz","Nysa","N\u0105dnia","Oborniki","Oborniki \u015al\u0105skie","Obra",
    		"Obrzycko","Ochla","Ochodze","Odolan\u00f3w","Okonek","Okuniew","Olecko","Olesno","Oleszyce","Ole\u015bnica","Ole\u015bnica \u015al\u0105ska",
    		"Olkusz","Olsztyn","Olsztynek","Olszyna","Olsz\u00f3wka","Olza","Opalenica","Opat\u00f3w","Opoczno","Opole","Opole Lubelskie",
    		"Orneta","Ornontowice","Orpiszew","Orzech","Orzesze","Orzysz","Osada Le\u015bna","Osie","Osieczna","Osiecznica","Osiek",
    		"Osiek nad Noteci\u0105","Osiny","Ostror\u00f3g","Ostrowiec \u015awi\u0119tokrzyski","Ostrowina","Ostrowo","Ostro\u0142\u0119ka",
    		"Ostrzesz\u00f3w","Ostr\u00f3da","Ostr\u00f3w Lubelski","Ostr\u00f3w Mazowiecka","Ostr\u00f3w Wielkopolski","Otmuch\u00f3w",
    		"Otr\u0119busy","Otwock","Oty\u0144","Owi\u0144ska","Owsiszcze","Ozork\u00f3w","Ozorzyce","O\u0142awa","O\u0142drzychowice K\u0142odzkie",
    		"O\u015bci\u0119cin","O\u015bno Lubuskie","O\u015bwi\u0119cim","O\u017car\u00f3w","O\u017car\u00f3w Mazowiecki","Pabianice","Paczk\u00f3w",
    		"Paczk\u00f3w","Paj\u0119czno","Pako\u015b\u0107","Palaty","Palowice","Pani\u00f3wki","Paprotno","Parczew","Pasikurowice","Pasym",
    		"Pas\u0142\u0119k","Pelplin","Pe\u0142cznica","Pe\u0142czyce","Pe\u0142czyce","Piaseczno","Piasek","Piast\u00f3w","Piechowice",
    		"Pielgrzymowice","Pieni\u0119\u017cno","Pierwoszyno","Pieszyce","Pie\u0144sk","Pilawa","Pilchowo","Pilica","Pilzno","Pionki",
    		"Piotrk\u00f3w Kujawski","Piotrk\u00f3w Trybunalski","Pisarzowice","Pisz","Piszkawa","Piszkowice","Piwniczna-Zdr\u00f3j","Pi\u0142a",
    		"Pi\u0142awa Dolna","Pi\u0142awa G\u00f3rna","Pi\u0142ka","Pi\u0144cz\u00f3w","Pleszew","Plewiska","Pniewy","Pni\u00f3wek","Pobiedziska",
    		"Pobierowo","Poborsz\u00f3w","Podd\u0119bice","Podkowa Le\u015bna","Pod\u0142\u0119\u017ce","Pogorzela","Pogorzelica","Pogrzebie\u0144",
    		"Pog\u00f3rze","Pok\u00f3j","Polanica-Zdr\u00f3j","Polan\u00f3w","Police","Polkowice","Polska Nowa Wie\u015b","Pomiechowo","Poniatowa",
    		"Poniatowice","Poniec","Por\u0119ba","Por\u0119ba","Posadowice","Pozna\u0144","Pozna\u0144","Po\u0142aniec","Po\u0142czyn-Zdr\u00f3j",
    		"Po\u0142omia","Prabuty","Praszka","Proboszczewice","Prochowice","Proszowice","Prudnik","Prusice","Pruszcz","Pruszcz Gda\u0144ski",
    		"Pruszk\u00f3w","Pruszowice","Przasnysz","Przecieszyn","Przec\u0142aw","Przedecz","Przeg\u0119dza","Przelewice","Przemk\u00f3w",
    		"Przemy\u015bl","Przemy\u015bl","Przem\u0119t","Przeworsk","Prze\u017amierowo","Przybiernowo","Przybkowice","Przybor\u00f3w","Przyg\u00f3rze",
    		"Przylep","Przyprostynia","Przysucha","Przyszowice","Pr\u00f3szk\u00f3w","Pr\u0119\u017cyce","Psarskie",
    		"Psary","Psary","Psary","Pszczyna","Psz\u00f3w","Ptakowice","Pucha\u0142y","Puck","Pustkowo",
    		"Pustk\u00f3w Wilczkowski","Pustk\u00f3w \u017burawski","Puszczykowo","Pu\u0142awy","Pu\u0142tusk","Pu\u0144sk","Pyrzyce",
    		"Pyskowice","Pyskowice","Pyzdry","P\u0119cice","P\u0119cice Ma\u0142e","P\u0142ock","P\u0142oty","P\u0142o\u0144sk","Racib\u00f3rz",
    		"Raci\u0105\u017c","Racula","Radk\u00f3w","Radoch\u00f3w","Radom","Radomierzyce","Radomsko","Radomy\u015bl Wielki",
    		"Radwanice","Radymno","Radziej\u00f3w","Radzieszyn","Radzionk\u00f3w","Radzionk\u00f3w","Radzymin","Radzy\u0144 Che\u0142mi\u0144ski",
    		"Radzy\u0144 Podlaski","Rajgr\u00f3d","Rakoniewice","Rak\u00f3w","Ramisz\u00f3w","Raszczyce","Raszk\u00f3w","Raszk\u00f3w","Raszowa",
    		"Raszyn","Ratno Dolne","Ratowice","Rawa Mazowiecka","Rawicz","Recz","Reda","Regu\u0142y","Rejowiec Fabryczny","Resko","Reszel",
    		"Rewa","Rewal","Rodaki","Rogozina","Rogo\u017ano","Rog\u00f3wek","Romn\u00f3w","Roszk\u00f3w","Rotmanka","Rowy","Roztoki",
    		"Rozwadza","Ruciane-Nida","Rudnik","Rudnik nad Sanem","Rudo\u0142towice","Rudyszwa\u0142d","Rumia","Rusinowice","Rybie","Rybnik",
    		"Rychwa\u0142","Rycz\u00f3wek","Rydu\u0142towy","Rydu\u0142towy","Rydzyna","Rydzynki","Ryglice","Ryki","Ryman\u00f3w","Ryn","Rypin",
    		"Rzepin","Rzesz\u00f3w","Rzesz\u00f3w","Rzg\u00f3w","Rzuch\u00f3w","Rz\u0119skowo","R\u00f3\u017can","R\u00f3\u017canka","R\u0105bie\u0144",
    		"R\u0105bie\u0144 AB","R\u0119bielice Kr\u00f3lewskie","R\u0119dziny","Sadk\u00f3w","Sadk\u00f3w","Sadlno","Sadowa","Sadowice","Sad\u00f3w",
    		"Samotw\u00f3r","Sandomierz","Sanok","Sejny","Serock","Siano\u017c\u0119ty","Sian\u00f3w","Siechnice","Siedlce","Siedlec","Siedlec",
    		"Siedliska","Siekierowice","Siemianowice \u015al\u0105skie","Siemiatycze","Siemidar\u017cno","Sieniawa","Sienno","Sieradz","Sierak\u00f3w",
    		"Sierpc","Siewierz","Skalbmierz","Skalmierzyce","Skarszewy","Skaryszew","Skar\u017cysko-Kamienna","Skawina","Skawina","Ska\u0142a",
    		"Skidzin","Skierniewice","Skocz\u00f3w","Skoki","Skrzynka","Sk\u00f3rcz","Sk\u00f3rzewo","Sk\u0119pe","Smardy Dolne","Smardy G\u00f3rne",
    		"Smardz\u00f3w","Smardz\u00f3w","Smolec","Smolna","Smolnica","Smol\u0119cin","Smoszew","Smreczyna","Sob\u00f3tka","Sochaczew",
    		"Sokolec","Sokolica","Sokolniki","Sokolniki Las","Soko\u0142owice","Soko\u0142\u00f3w Ma\u0142opolski","Soko\u0142\u00f3w Podlaski",
    		"Sok\u00f3\u0142ka","Solec Kujawski","Solec-Zdr\u00f3j","Solna","Solniki Ma\u0142e","Solniki Wielkie","Sompolno","Sopot","Sosnowiec",
    		"Sosn\u00f3wka","Spalice","Srebrna G\u00f3ra","Stalowa Wola","Stanis\u0142aw\u00f3w","Stanowice","Stanowice","Stara Gadka","Stara Morawa",
    		"Stara \u0141omnica","Starachowice","Stare Babice","Stare Czarnowo","Stare Juchy","Stare Ko\u017ale","Stargard Szczeci\u0144ski",
    		"Starogard Gda\u0144ski","Starowa G\u00f3ra","Stary Giera\u0142t\u00f3w","Stary Kisielin","Stary S\u0105cz","Stasz\u00f3w","Stawiski",
    		"Stawiszyn","Stebl\u00f3w","Stegna","Stoczek \u0141ukowski","Stopnica","Sto\u0142\u0105\u017c","Stronie \u015al\u0105skie",
    		"Stronie \u015al\u0105skie-Wie\u015b","Strumie\u0144","Stryk\u00f3w","Strza\u0142kowo","Strzebi\u0144","Strzegom","Strzelce",
    		"Strzelce Kraje\u0144skie","Strzelce Opolskie","Strzelce Wielkie","Strzeleczki","Strzelin","Strzelno","Strzy\u017c\u00f3w","Str\u00f3\u017ca",
    		"Studzienice","St\u0105pork\u00f3w","St\u0119pin","St\u0119szew","Sucha Beskidzka","Sucha\u0144","Suchedni\u00f3w","Suchowola",
    		"Suchy Dw\u00f3r","Sulech\u00f3w","Sulej\u00f3w","Sulej\u00f3wek","Sulej\u00f3wek","Sulik\u00f3w","Sulmierzyce","Sul\u0119cin","Supra\u015bl","Sura\u017c",
    		"Susiec","Susz","Suszyna","Suwa\u0142ki","Su\u0142kowice","Syc\u00f3w","Syski","Szadek","Szaflary","Szalej\u00f3w Dolny","Szalej\u00f3w G\u00f3rny",
    		"Szamocin","Szamotu\u0142y","Szczawina","Szczawno-Zdr\u00f3j","Szczecin","Szczecin","Szczecinek","Szczejkowice","Szczekociny",
    		"Szczepankowice","Szczerc\u00f3w","Szczodre","Szczuczyn","Szczukwin","Szczyrk","Szczytna","Szczytno","Szewce","Szklarnia",
    		"Szklarska Por\u0119ba","Szlichtyngowa","Szprotawa","Sztum","Sztutowo","Szubin","S\u0105dro\u017cyce","S\u0105tok","S\u0119dzisz\u00f3w",
    		"S\u0119dzisz\u00f3w Ma\u0142opolski","S\u0119popol","S\u0119p\u00f3lno Kraje\u0144skie","S\u0142awa","S\u0142awice","S\u0142awk\u00f3w",
    		"S\u0142awno","S\u0142omczyn","S\u0142omniki","S\u0142ubice","S\u0142upca","S\u0142upsk","S\u0142upsk","Tarczyn",
    		"Tarnobrzeg","Tarnogr\u00f3d","Tarnowskie G\u00f3ry","Tarn\u00f3w","Tarn\u00f3w","Tczew","Terespol","Tle\u0144","Tolkmicko","Tomasz\u00f3w Lubelski",
    		"Tomasz\u00f3w Mazowiecki","Tomnice","Toru\u0144","Torzym","Toszek","Trzcianka","Trzciel","Trzci\u0144sko-Zdr\u00f3j","Trzebiat\u00f3w",
    		"Trzebieszowice","Trzebie\u017c","Trzebinia","Trzebnica","Trzebusz","Trzemeszno","Trzyg\u0142\u00f3w","Trz\u0119sacz","Tr\u0119baczew","Tuch\u00f3w",
    		"Tuczno","Tulce","Tuliszk\u00f3w","Turek","Turza \u015al\u0105ska","Tuszyn","Tuszynek Majoracki","Twork\u00f3w","Tyczyn","Tykocin",
    		"Tylicz","Tyniec Ma\u0142y","Tyniec Nad \u015al\u0119\u017c\u0105","Tyszowce","T\u0105pad\u0142y","T\u0142umacz\u00f3w","T\u0142uszcz",
    		"Uhowo","Ujazd","Uj\u015bcie","Ulan\u00f3w","Uniej\u00f3w","Uniesz\u00f3w","Unie\u015bcie","Ustan\u00f3w","Ustka","Ustronie Morskie",
    		"Ustro\u0144","Ustrzyki Dolne","Wabienice","Wadowice","Wambierzyce","Wardzyn","Warka","Warszawa","Warszowice","Warta",
    		"Wartkowice","Wasilk\u00f3w","Wawelno","Wa\u0142cz","Wejherowo","Wicimice","Widuchowa","Wiechlice","Wiele\u0144","Wielichowo",
    		"Wieliczka","Wielowie\u015b","Wielu\u0144","Wierusz\u00f3w","Wierzbice","Wierzbie","Wieszowa","Wiewi\u00f3rczyn","Wilamowice",
    		"Wilczkowice","Wilczyce","Wilkanowo","Wilkszyn","Wilk\u00f3w","Win\u00f3w","Wiry","Wis\u0142a","Wis\u0142a Wielka","Witkowo",
    		"Witk\u00f3w","Witnica","Witobel","Wi\u0105z\u00f3w","Wi\u0119cbork","Wi\u0119cki","Wi\u0119kszyce","Wi\u015bniowa G\u00f3ra",
    		"Wle\u0144","Wodzin Majoracki","Wodzin Prywatny","Wodzinek","Wodzis\u0142aw \u015al\u0105ski","Wojb\u00f3rz","Wojciechowice",
    		"Wojciesz\u00f3w","Wojkowice","Wojnicz","Wojnowice","Wola Kazubowa","Wola Rakowa","Wolany","Wolbrom","Wolin","Wolsztyn",
    		"Wo\u0142czyn","Wo\u0142omin","Wo\u0142\u00f3w","Wo\u017aniki","Wroc\u0142aw","Wroc\u0142aw","Wroc\u0142aw",
    		"Wroniawy","Wronki","Wrze\u015bnia","Wr\u00f3blowice","Wschowa","Wszech\u015bwi\u0119te","Wyrzysk","Wyr\u0119bina","Wysoka","Wysoka",
    		"Wysokie Mazowieckie","Wyszk\u00f3w","Wyszogr\u00f3d","Wyszogr\u00f3d","Wy\u015bmierzyce","W\u00f3jtowo","W\u00f3jt\u00f3wka","W\u0105brze\u017ano",
    		"W\u0105chock","W\u0105growiec","W\u0105sosz","W\u0105sosz Dolny","W\u0119gliniec","W\u0119gorzewo","W\u0119gorzyno",
    		"W\u0119gry","W\u0119gr\u00f3w","W\u0119gr\u00f3w","W\u0142adys\u0142awowo","W\u0142adys\u0142aw\u00f3w","W\u0142adys\u0142aw\u00f3w",
    		"W\u0142oc\u0142awek","W\u0142odawa","W\u0142odowice","W\u0142oszczowa","Zabe\u0142k\u00f3w","Zabierz\u00f3w","Zabor\u00f3w","Zabrodzie",
    		"Zabrzeg","Zab\u00f3r","Zab\u00f3r Wielki","Zab\u0142ud\u00f3w","Zacharzyce","Zachowice","Zagwi\u017adzie","Zag\u00f3rz","Zag\u00f3r\u00f3w",
    		"Zakliczyn","Zakopane","Zakroczym","Zakrzyce","Zalesie G\u00f3rne","Zalewo","Zambr\u00f3w","Zamo\u015b\u0107","Zapr\u0119\u017cyn",
    		"Zarzecze","Zarzysko","Zawada","Zawada","Zawady","Zawadzkie","Zawichost","Zawidowice","Zawid\u00f3w","Zawiercie","Zawonia",
    		"Za\u015bcianki","Zbros\u0142awice","Zbytk\u00f3w","Zbytowa","Zb\u0105szynek","Zb\u0105szy\u0144","Zduny","Zdu\u0144ska Wola",
    		"Zdzieszowice","Zel\u00f3w","Zgierz","Zgorzelec","Zieleniewo","Zielona G\u00f3ra","Zielonka","Zielonki","Zielonki","Zimnica",
    		"Zimnica Ma\u0142a","Zimnice Wielkie","Zi\u0119bice","Zofi\u00f3wka","Zwierzyniec","Zwole\u0144","Z\u0105bki","Z\u0105bkowice \u015al\u0105skie",
    		"Z\u0119bice","Z\u0142ocieniec","Z\u0142oczew","Z\u0142otniki","Z\u0142otoryja","Z\u0142oty Stok","Z\u0142ot\u00f3w","\u0106miel\u00f3w",
    		"\u0141abiszyn","\u0141any","\u0141any Wielkie","\u0141apy","\u0141asin","\u0141ask","\u0141askarzew","\u0141awica","\u0141azisko","\u0141azy",
    		"\u0141azy","\u0141a\u0144cut","\u0141eba","\u0141obez","\u0141ob\u017cenica","\u0141och\u00f3w","\u0141odygowice","\u0141omianki","\u0141omianki Dolne",
    		"\u0141omnica","\u0141om\u017ca","\u0141osice","\u0141osice","\u0141owicz","\u0141ow\u0119cice","\u0141ozina","\u0141uczyna","\u0141uk\u00f3w","\u0141uk\u0119cin",
    		"\u0141\u00f3d\u017a","\u0141\u0105czna","\u0141\u0105ka","\u0141\u0119czna","\u0141\u0119czyca","\u0141\u0119ki-Zasole","\u0141\u0119knica","\u0141\u0119\u017cyce",
    		"\u015acig\u00f3w","\u015acinawa","\u015acinawica","\u015acinawka Dolna","\u015acinawka G\u00f3rna","\u015acinawka \u015arednia","\u015alesin",
    		"\u015aliwice","\u015aliwin","\u015al\u0119za","\u015amigiel","\u015arem","\u015aroda Wielkopolska","\u015aroda \u015al\u0105ska","\u015ar\u00f3dlesie",
    		"\u015awidnica","\u015awidnik","\u015awidwin","\u015awiebodzice","\u015awiebodzin","\u015awiecie","\u015awierad\u00f3w-Zdr\u00f3j","\u015awierki",
    		"\u015awierki Dolne","\u015awierklaniec","\u015awierklany Dolne","\u015awierkle","\u015awierzawa","\u015awierzna","\u015awieszewo","\u015awinouj\u015bcie",
    		"\u015awi\u0105tniki G\u00f3rne","\u015awi\u0119cko","\u015awi\u0119ta Katarzyna","\u015awi\u0119tno","\u0179linice","\u017babieniec","\u017babiniec",
    		"\u017baga\u0144","\u017barki","\u017barn\u00f3w","\u017bary","\u017bar\u00f3w","\u017belazno","\u017belech\u00f3w","\u017berkowice","\u017berk\u00f3w",
    		"\u017bernica","\u017berniki Ma\u0142e","\u017berniki Wroc\u0142awskie","\u017beromin","\u017bmigr\u00f3d","\u017bnin","\u017bory",
    		"\u017bukowo","\u017burawice","\u017buromin","\u017bychlin","\u017byrard\u00f3w","\u017byrard\u00f3w","\u017byrowa","\u017bywiec"};
    
    /**
     * The number of matches found by this instance's latest getDataChooserResult call, before
     * paging. It stays 0 until that method has run once.
     */
    private int size;
	
	/**
	 * Reports the total number of matches for paging: the size stored by this instance's latest
	 * getDataChooserResult call, as the data chooser servlet asks for it after the rows.
	 */
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,Map<String, String> mCustomKeys)
	{
		return size;
	}

	/**
	 * Filters the whole array by the typed prefix, stores the total match count in size and
	 * returns the rows from nStartItem up to nStartItem + nLimit, cut off at the end of the
	 * matches. Each row is a map with the single key "city". The count is stored as a side effect,
	 * and getDataChooserResultSize reads it afterwards.
	 */
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,int nLimit, String sOrderProperty, String sOrder,Map<String, String> mCriteria, Map<String, String> mCustomKeys)
	{
		// A new list on each call, so matches from an earlier request never leak into this one.
		// The stored count always describes this list only.
		List<Map<String, String>> result = new ArrayList<>();
		// The prefix is read from the criteria under the key "miejsce_docelowe", so mCriteria must
		// be a non-null map. If that key is absent the value is null, and String.valueOf below
		// turns it into the four letters "null". That text is then matched like any other prefix.
		String sTypedValue = mCriteria.get("miejsce_docelowe");
        // Every call walks the full array regardless of the page asked for. The cost grows with
        // the array length, not with nLimit.
        for(String city : cities) {
            // the typed value is matched literally as a prefix
            if(city.matches("^"+Pattern.quote(String.valueOf(sTypedValue))+".*")) {
                // Each match becomes its own map holding just the name under "city", the field the
                // chooser reads for display and selection.
                Map<String, String> rec = new HashMap<>();
                rec.put("city", city);
                result.add(rec);
            }
        }
		// The count is taken before paging so that getDataChooserResultSize reports all matches,
		// not the length of the returned page. It must be set before the next line, which uses it
		// as the upper bound. Each call overwrites it, so the count always belongs to the most
		// recent filter.
		size = result.size();
		// The end index is the smaller of nStartItem + nLimit and the match count. For prefix "By"
		// (13 matches), nStartItem 10 and nLimit 5 give 15 > 13, so the end becomes 13 and the
		// page holds 3 rows. nStartItem 0 and nLimit 5 give end 5 and the first 5 rows. nStartItem
		// must lie between 0 and the match count and nLimit must not be negative, or subList
		// rejects the range. The result is an ArrayList subList view backed by the local list
		// built above.
		return result.subList(nStartItem, nStartItem + nLimit > size ? size : nStartItem+nLimit);	
	}

}
